/*
 * Implements GETSTATUS. execute resolves one object id, rejects extra tokens, then queues one 300
 * reply per resolved object. The text comes from the object's parent when it is a NamedObject with
 * a non-null parent, otherwise from the object itself. A CBusBaseNetwork source gives
 * describe(false), and any other source gives "state=" plus its state name.
 */
package unnamed;

import com.brinono.cgate.cbus.core.CBusBaseNetwork;
import com.brinono.cgate.cmd.Command;
import com.brinono.cgate.cmd.Response;
import com.brinono.cgate.sys.AccessContext;

import java.util.Enumeration;
import java.util.StringTokenizer;

/**
 * GETSTATUS &lt;object-id&gt;: reports the connection status of every object the id resolves to. A
 * network adds its interface and interface state; a network variable reports its application.
 */
public class GetStatusCommand extends Command
{
    public GetStatusCommand() {
        this.accessChecker = new AccessLevel(2);
        this.setHelp(new String[] { "syntax: GETSTATUS <object-id>", "Shows the connection status of the object.", "A network also shows its interface and interface state." });
    }

    @Override
    protected boolean execute(final AccessContext accessContext, final StringTokenizer stringTokenizer, final Response response) {
        EntityList lookupObjects;
        try {
            lookupObjects = this.lookupObjects(Command.nextArgument(stringTokenizer), response, "<object-id>", accessContext, false, null);
            this.checkNoExtraTokens(stringTokenizer, response);
        }
        catch (Command.ArgException ex) {
            return false;
        }
        for (final Enumeration e = lookupObjects.events.elements(); e.hasMoreElements(); ) {
            final ManagedObject managedObject = (ManagedObject)e.nextElement();
            // Only one level is climbed, so a network two levels up is never reached. The reply
            // still carries the original object's signature, even when the text describes its
            // parent.
            ManagedObject source = managedObject;
            if (managedObject instanceof NamedObject && ((NamedObject)managedObject).parent != null) {
                source = ((NamedObject)managedObject).parent;
            }
            final String status = source instanceof CBusBaseNetwork ? ((CBusBaseNetwork)source).describe(false) : "state=" + source.getStateName();
            response.setPendingReplyWithSignature(300, managedObject.signature, status);
        }
        return false;
    }
}
