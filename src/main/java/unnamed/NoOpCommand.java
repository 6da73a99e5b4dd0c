/*
 * Implements a command that only answers 200 with no text, ignores its arguments and always
 * returns false.
 */
package unnamed;

import com.brinono.cgate.cmd.Command;
import com.brinono.cgate.cmd.Response;
import com.brinono.cgate.sys.AccessContext;

import java.util.StringTokenizer;

final class NoOpCommand extends Command
{
    NoOpCommand()
	{
		accessChecker = new AccessLevel(1);
	}

	@Override
	protected final boolean execute (AccessContext ctx, StringTokenizer arguments, Response rc)
	{
		rc.setPendingReply(200, null);
		return false;
	}
}
