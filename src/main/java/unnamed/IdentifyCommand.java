package unnamed;

import com.brinono.cgate.cmd.Command;
import com.brinono.cgate.cmd.Response;
import com.brinono.cgate.sys.AccessContext;

import java.util.Enumeration;
import java.util.StringTokenizer;

/**
 * ID &lt;object-id&gt;: reports the full address and the object id (OID, from the tag database) of
 * every object the id resolves to.
 */
public class IdentifyCommand extends Command
{
    public IdentifyCommand() {
        // ID needs access level 2.
        this.accessChecker = new AccessLevel(2);
        this.setHelp(new String[] { "syntax: ID <object-id>", "Shows the address and OID of the object.", "<object-id> is an address, alias or tag name." });
    }

    @Override
    protected boolean execute(final AccessContext accessContext, final StringTokenizer stringTokenizer, final Response response) {
        EntityList lookupObjects;
        try {
            lookupObjects = this.lookupObjects(Command.nextArgument(stringTokenizer), response, "<object-id>", accessContext, false, null);
            this.checkNoExtraTokens(stringTokenizer, response);
        }
        catch (Command.ArgException ex) {
            // The helpers were given the response, so the error reply is left to them.
            return false;
        }
        // One 300 line is sent per resolved object; an id that resolves to nothing gives no lines.
        for (final Enumeration e = lookupObjects.events.elements(); e.hasMoreElements(); ) {
            final ManagedObject managedObject = (ManagedObject)e.nextElement();
            // The OID comes from the tag database; objects without a tag have none.
            String oid = managedObject.signature.getFormatted();
            if (oid == null) {
                // Without this, concatenation would print "null" for an untagged object.
                oid = "";
            }
            response.setPendingReplyWithSignature(300, managedObject.signature, "address=" + managedObject.signature.getPath() + " OID=" + oid);
        }
        return false;
    }
}
