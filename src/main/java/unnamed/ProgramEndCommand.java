/*
 * Ends the programming session named by the first argument by removing it from ProgramSessions,
 * replying ok if it was removed and 408 if not; a missing id gets reply 400.
 */
package unnamed;

import com.brinono.cgate.cmd.Response;
import com.brinono.cgate.sys.AccessContext;

import java.util.StringTokenizer;

public final class ProgramEndCommand extends ListFilterCommand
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
			final String id = st.nextToken();
			final boolean res = ProgramSessions.remove (id);
			if (res)
			{
				this.sendOk (rsp);
			}
			else
			{
				rsp.setPendingReply (408, "PP END failed");
			}
			return false;
		}
		rsp.setPendingReply (400, null);
		return false;
	}
}
