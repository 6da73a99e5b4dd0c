/*
 * Implements a command that answers 204 with no text, ignores its arguments and, unlike the other
 * commands here, returns true.
 */
package unnamed;

import com.brinono.cgate.cmd.Command;
import com.brinono.cgate.cmd.Response;
import com.brinono.cgate.sys.AccessContext;

import java.util.StringTokenizer;

final class QuitCommand extends Command 
{
	QuitCommand()
	{
		accessChecker = new AccessLevel(1);
	}

	@Override
	protected final boolean execute (AccessContext ctx, StringTokenizer st, Response rc)
	{
		rc.setPendingReply(204, null);
		return (true);
	}
}
