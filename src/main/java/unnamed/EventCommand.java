/*
 * Handles the event command against the session's own EventManager. With no argument it replies
 * 306 with the current per-kind levels. Otherwise it passes the argument to setMode and replies
 * ok, or 408 with the error text. It always returns false.
 */
package unnamed;

import com.brinono.cgate.cmd.Command;
import com.brinono.cgate.cmd.EventManagerException;
import com.brinono.cgate.cmd.Response;
import com.brinono.cgate.sys.AccessContext;

import java.util.StringTokenizer;

final class EventCommand extends Command
{
    @Override
    protected final boolean execute(final AccessContext accessContext, final StringTokenizer stringTokenizer, final Response response) {
        final EventManager eventManager;
        // A response without a session, or a session whose output channel is null, gets 408.
        if ((eventManager = ((response.session != null) ? response.session.outputChannel : null)) == null) {
            response.setPendingReply(408, "No event manager for this port");
            return false;
        }
        final String nextArgument;
        if ((nextArgument = Command.nextArgument(stringTokenizer)) == null) {
            final EventManager currentManager = eventManager;
            // Builds the same text as getModeString, for example "e0s0c0" when no sinks exist.
            response.setPendingReply(306, currentManager.getLevelString("e") + currentManager.getLevelString("s") + currentManager.getLevelString("c"));
        }
        else {
            try {
                eventManager.setMode(nextArgument);
                this.sendOk(response);
            }
            catch (EventManagerException ex) {
                response.setPendingReply(408, ex.getMessage());
            }
        }
        return false;
    }
    
    EventCommand() {
        this.accessChecker = new AccessLevel(2);
    }
}
