/*
 * Implements the DO command. execute parses an object id and a method name, then either lists the
 * methods of each resolved object or passes the rest of the line to invokeOnEach. invokeOnEach
 * calls the method once per object and queues one reply per object.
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

/**
 * DO &lt;object-id&gt; &lt;method&gt; [args]: invokes an exposed method on every object the id
 * resolves to. "DO &lt;object-id&gt; ?" lists the methods.
 */
public class DoCommand extends Command
{
    public DoCommand() {
        // Each exposed method also checks its own access level.
        this.accessChecker = new AccessLevel(3);
        this.setHelp(new String[] { "syntax: DO <object-id> <method> [arguments]", "Invokes the method on each object <object-id> resolves to.", "'?' as <method> lists the methods of the object." });
    }

    @Override
    protected boolean execute(final AccessContext accessContext, final StringTokenizer stringTokenizer, final Response response) {
        // Both arguments are parsed before anything runs, so an ArgException from either ends the
        // command without touching any object.
        EntityList lookupObjects;
        String method;
        try {
            lookupObjects = this.lookupObjects(Command.nextArgument(stringTokenizer), response, "<object-id>", accessContext, false, null);
            method = this.requireString(Command.nextArgument(stringTokenizer), response, "<method>");
        }
        catch (Command.ArgException ex) {
            return false;
        }
        // "?" must match exactly. The listing then replaces invocation, and any further tokens are
        // ignored on this path.
        if (method.equals("?")) {
            for (final Enumeration e = lookupObjects.events.elements(); e.hasMoreElements(); ) {
                final ManagedObject managedObject = (ManagedObject)e.nextElement();
                response.setPendingReplyWithSignature(300, managedObject.signature, "Methods=" + managedObject.getMethodNames());
            }
            return false;
        }
        // The rest of the line is rejoined into one string so that invokeOnEach can build a fresh
        // tokenizer from it for each object.
        invokeOnEach(lookupObjects, method, Command.joinRemaining(stringTokenizer), accessContext, response);
        return false;
    }

    /**
     * Invokes the method on each object with its own copy of the arguments, and replies 200 or
     * 408 per object, or the error code of the method exception.
     */
    static void invokeOnEach(final EntityList objects, final String method, final String arguments, final AccessContext accessContext, final Response response) {
        final Enumeration enumeration = objects.events.elements();
        while (enumeration.hasMoreElements()) {
            final ManagedObject managedObject = (ManagedObject)enumeration.nextElement();
            final String name = managedObject.signature.getDisplayName();
            try {
                // A StringTokenizer is used up as it is read, so sharing one would leave later
                // objects only the tokens earlier ones skipped. A null argument string becomes
                // empty.
                final MethodResult result = managedObject.invokeMethod(method, accessContext, new StringTokenizer(arguments == null ? "" : arguments), new ResponseListener(response));
                // A null result counts as failure, so 200 needs a non-null result with success
                // set. A failed result with messages gives 408 "<name> (<message>)", and one
                // without messages gives a bare 408.
                if (result != null && result.success) {
                    response.setPendingReply(200, name);
                }
                else if (result != null && result.messages != null && !result.messages.isEmpty()) {
                    response.setPendingReply(408, name + " (" + result.getMessage() + ")");
                }
                else {
                    response.setPendingReply(408, name);
                }
            }
            catch (MethodSecurityException e) {
                // The specific catches sit ahead of the general MethodException so that each kind
                // gets its own code: 420, 402 and 405.
                response.setPendingReply(420, name + " (" + e.getMessage() + ")");
            }
            catch (MethodNotFoundException e) {
                response.setPendingReply(402, name + " (" + e.getMessage() + ")");
            }
            catch (MethodParameterException e) {
                response.setPendingReply(405, name + " (" + e.getMessage() + ")");
            }
            catch (MethodException e) {
                response.setPendingReply(408, name + " (" + e.getMessage() + ")");
            }
        }
    }
}
