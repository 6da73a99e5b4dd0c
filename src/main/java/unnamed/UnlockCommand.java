package unnamed;

import com.brinono.cgate.cmd.Response;
import com.brinono.cgate.sys.AccessContext;

import java.util.StringTokenizer;

/**
 * UnlockCommand releases a lock on an object.
 * <p>
 * <h3>Responses</h3>
 * <blockquote>
 * 200<br>
 * 400<br>
 * 426<br>
 * </blockquote>
 */
public final class UnlockCommand extends ListFilterCommand {

    /**
     * Main routine to process the Unlock command.
     */
    @Override
    protected final boolean execute(AccessContext ctx, StringTokenizer arg, Response res) {
        // A missing tokenizer or token gives 400.
        if (arg == null) {
            res.setPendingReply(400, null);
            return false;
        }
        if (arg.hasMoreTokens()) {
            String targ = arg.nextToken();
            // Only the first token is used, and a refused release gives 426.
            if (LockManager.releaseLock(targ)) {
                res.setPendingReply(200, null);
            } else {
                res.setPendingReply(426, "Unlock failed");
            }
        } else {
            res.setPendingReply(400, null);
        }
        return false;
    }
}
