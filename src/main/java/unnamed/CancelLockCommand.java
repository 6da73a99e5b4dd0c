/*
 * Cancels the lock named by the first argument through LockManager.cancelLock, replying 200 on
 * success and 427 on failure; a null tokenizer or a missing argument gets reply 400, and further
 * tokens are ignored.
 */
package unnamed;

import com.brinono.cgate.cmd.Response;
import com.brinono.cgate.sys.AccessContext;

import java.util.StringTokenizer;

public final class CancelLockCommand extends ListFilterCommand
{
	@Override
	protected final boolean execute (final AccessContext ac, final StringTokenizer st, final Response rsp)
	{
		if (st == null)
		{
			rsp.setPendingReply (400, null);
			return false;
		}
		if (st.hasMoreTokens())
		{
			final String context = st.nextToken();
			final boolean okay = LockManager.cancelLock (ac, context);
			if (okay)
			{
				rsp.setPendingReply (200, null);
			}
			else
			{
				rsp.setPendingReply (427, "Cancel lock failed");
			}
			return false;
		}
		rsp.setPendingReply (400, null);
		return false;
	}
}
