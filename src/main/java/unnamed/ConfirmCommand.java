/*
 * Command whose execute always returns true, built with access level 4; CommandRegistry runs it on
 * confirm before acting on a pending shutdown or restart.
 */
package unnamed;

import com.brinono.cgate.cmd.Command;
import com.brinono.cgate.cmd.Response;
import com.brinono.cgate.sys.AccessContext;

import java.util.StringTokenizer;

final class ConfirmCommand extends Command
{
    @Override
    protected final boolean execute(final AccessContext accessContext, final StringTokenizer stringTokenizer, final Response response) {
        return true;
    }
    
    ConfirmCommand() {
        this.accessChecker = new AccessLevel(4);
    }
}
