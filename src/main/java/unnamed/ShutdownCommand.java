/*
 * Implements a shutdown request that needs access level 4. It adds a 602 warning first when the
 * manager is enabled, then always replies 600; the method itself stops nothing and returns false.
 */
package unnamed;

import com.brinono.cgate.CGate;
import com.brinono.cgate.CGateManager;
import com.brinono.cgate.cmd.Command;
import com.brinono.cgate.cmd.Response;
import com.brinono.cgate.sys.AccessContext;

import java.util.StringTokenizer;

final class ShutdownCommand extends Command
{
	ShutdownCommand()
	{
		accessChecker = new AccessLevel(4);
	}

	@Override
	protected final boolean execute (AccessContext ctx, StringTokenizer st, Response rc)
	{
		CGateManager mgr;

		mgr = CGate.manager;

		if (mgr.enabled)
			rc.setPendingReply(602, "WARNING - C-Gate is running in server mode.  Shutdown is not recommended.");

		rc.setPendingReply(600, null);
		return false;
	}
}
