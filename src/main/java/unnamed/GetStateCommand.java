package unnamed;

import com.brinono.cgate.cmd.Command;
import com.brinono.cgate.cmd.Response;
import com.brinono.cgate.sys.AccessContext;

import java.util.Enumeration;
import java.util.StringTokenizer;

/**
 * GETSTATE &lt;object-id&gt;: reports the state of every object the id resolves to. A network
 * variable (such as a group) reports its value, other objects the name of their state.
 */
public class GetStateCommand extends Command
{
    public GetStateCommand() {
        this.accessChecker = new AccessLevel(2);
        this.setHelp(new String[] { "syntax: GETSTATE <object-id>", "Shows the state of the object.", "A group shows its level, other objects unknown, new, sync, ok, error or deleted." });
    }

    @Override
    protected boolean execute(final AccessContext accessContext, final StringTokenizer stringTokenizer, final Response response) {
        EntityList lookupObjects;
        try {
            lookupObjects = this.lookupObjects(Command.nextArgument(stringTokenizer), response, "<object-id>", accessContext, false, null);
            // Extra arguments are an error, not ignored.
            this.checkNoExtraTokens(stringTokenizer, response);
        }
        catch (Command.ArgException ex) {
            return false;
        }
        // One 300 reply per object, tagged with its own signature.
        for (final Enumeration e = lookupObjects.events.elements(); e.hasMoreElements(); ) {
            final ManagedObject managedObject = (ManagedObject)e.nextElement();
            // A network variable's state is a value, not an index into the state names.
            final String state = managedObject instanceof BusNetVar ? Integer.toString(((BusNetVar) managedObject).getLevel()) : managedObject.getStateName();
            response.setPendingReplyWithSignature(300, managedObject.signature, "state=" + state);
        }
        return false;
    }
}
