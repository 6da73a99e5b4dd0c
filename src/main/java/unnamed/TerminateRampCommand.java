/*
 * Invokes the TerminateRamp method on each object that an object id resolves to, optionally
 * passing "force", and sets a reply for each object from the outcome. Argument problems end the
 * command before any object is touched. The command always returns false.
 */
package unnamed;

import com.brinono.cgate.cmd.Command;
import com.brinono.cgate.cmd.Response;
import com.brinono.cgate.sys.AccessContext;
import com.brinono.cgate.sys.expose.MethodException;
import com.brinono.cgate.sys.expose.MethodNotFoundException;
import com.brinono.cgate.sys.expose.MethodParameterException;
import com.brinono.cgate.sys.expose.MethodSecurityException;

import java.util.Enumeration;
import java.util.StringTokenizer;

public class TerminateRampCommand extends Command
{
    @Override
    protected final boolean execute(final AccessContext accessContext, final StringTokenizer stringTokenizer, final Response response) {
        EntityList lookupObjects;
        boolean force;
        try {
            // lookupObjects, matchOption and checkNoExtraTokens signal bad input by throwing
            // ArgException, which ends the command with false; no reply is set in this method.
            lookupObjects = this.lookupObjects(Command.nextArgument(stringTokenizer), response, "<object-id>", accessContext, true, "auto");
            force = this.matchOption(Command.nextArgument(stringTokenizer), response, "[force]", "force", true);
            this.checkNoExtraTokens(stringTokenizer, response);
        }
        catch (Command.ArgException ex) {
            return false;
        }
        final Enumeration enumeration = lookupObjects.events.elements();
        while (enumeration.hasMoreElements()) {
            final ManagedObject managedObject = (ManagedObject)enumeration.nextElement();
            // Without force, the command's own tokenizer is passed on; with force, each object
            // gets a fresh tokenizer holding only "force", so no object sees tokens another has
            // consumed.
            StringTokenizer methodArguments = stringTokenizer;
            if (force) {
                methodArguments = new StringTokenizer("force");
            }
            try {
                // A successful result gives 200 and an unsuccessful one gives 408, each with the
                // object's display name.
                if (managedObject.invokeMethod("TerminateRamp", accessContext, methodArguments, new ResponseListener(response)).success) {
                    response.setPendingReply(200, managedObject.signature.getDisplayName());
                }
                else {
                    response.setPendingReply(408, managedObject.signature.getDisplayName());
                }
            }
            catch (MethodSecurityException e) {
                // Exceptions map to replies: security 420, method not found 402, bad parameters
                // 405, and any other MethodException 408, each with the message in parentheses.
                response.setPendingReply(420, managedObject.signature.getDisplayName() + " (" + e.getMessage() + ")");
            }
            catch (MethodNotFoundException e) {
                response.setPendingReply(402, managedObject.signature.getDisplayName() + " (" + e.getMessage() + ")");
            }
            catch (MethodParameterException e) {
                response.setPendingReply(405, managedObject.signature.getDisplayName() + " (" + e.getMessage() + ")");
            }
            catch (MethodException e) {
                response.setPendingReply(408, managedObject.signature.getDisplayName() + " (" + e.getMessage() + ")");
            }
        }
        return false;
    }
    
    public boolean isVisible() {
        return true;
    }
    
    /**
     * Access level 3; the help text documents only the object id, not the force option.
     */
    public TerminateRampCommand() {
        this.accessChecker = new AccessLevel(3);
        this.setHelp(new String[] { "syntax: TERMINATERAMP <object-id>", "Sends a terminate ramp message to the object.", "<object-id> must resolve to a CBus Group." });
    }
}
