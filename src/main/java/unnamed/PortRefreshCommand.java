/*
 * Refreshes the list of local serial ports. It reselects the port library supporter and, if a
 * supporter exists that is neither simulated nor unsupported, resets its driver state and replies
 * ok. Any argument gets reply 400, and an error or an inapplicable supporter gets 408 with the
 * reason.
 */
package unnamed;

import com.brinono.cgate.cmd.Command;
import com.brinono.cgate.cmd.Response;
import com.brinono.cgate.sys.AccessContext;

import java.util.StringTokenizer;

public final class PortRefreshCommand extends Command
{
	public PortRefreshCommand()
	{
		this.accessChecker = new AccessLevel (4);
		this.name = "Refresh the known local serial ports";
		this.setHelp (new String[] { "syntax: PORT REFRESH", "Refresh the known local serial ports." });
	}

	@Override
	protected final boolean execute (final AccessContext ac, final StringTokenizer st, final Response rsp)
	{
		if ((st != null) && st.hasMoreTokens())
		{
			rsp.setPendingReply (400, null);
			return false;
		}
		try
		{
			// selectSupporter runs first, so the checks below see the supporter it chose.
			PortLibraryManager.getInstance().selectSupporter();
		}
		catch (final Exception e)
		{
			rsp.setPendingReply (408, "Error refreshing port library: " + e.getMessage());
			return false;
		}
		if (PortLibraryManager.getInstance().supporter == null)
		{
			rsp.setPendingReply (408, "No active port library!  This is a SERIOUS problem.  Please report this to technical support.");
			return false;
		}
		// The checks run in order: no supporter, then simulated, then not supported;
		// resetDriverState is called only for a supporter that passes all three.
		if (PortLibraryManager.getInstance().supporter.isSimulated())
		{
			rsp.setPendingReply (408, "This command is not applicable.  The list of ports is automatically updated.");
			return false;
		}
		if (!PortLibraryManager.getInstance().supporter.isSupported())
		{
			rsp.setPendingReply (408, "This command is not applicable.  The list of ports cannot be refreshed unless the software is restarted.");
			return false;
		}
		PortLibraryManager.getInstance().supporter.resetDriverState();
		this.sendOk (rsp);
		return false;
	}
}
