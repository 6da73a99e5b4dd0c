/*
 * Probes a port for a C-Bus network. A temporary project named portprobe is created and started,
 * its network manager creates a network of the given type at the given address, and probeNetwork
 * runs on that network. Success gives a 230 reply that includes the string probeNetwork returned;
 * a port in use gives 431, no network detected gives 432 and other failures give 408.
 */
package unnamed;

import com.brinono.cgate.cbus.core.CBusBaseNetwork;
import com.brinono.cgate.cbus.core.CBusNetworkException;
import com.brinono.cgate.cbus.core.CBusNetworkPortInUseException;
import com.brinono.cgate.cbus.core.CBusNetworkProbeFailedException;
import com.brinono.cgate.cbus.core.CBusNetworksException;
import com.brinono.cgate.cmd.Command;
import com.brinono.cgate.cmd.Response;
import com.brinono.cgate.project.Project;
import com.brinono.cgate.project.ProjectException;
import com.brinono.cgate.sys.AccessContext;

import java.util.StringTokenizer;

public final class PortProbeCommand extends Command
{
	public PortProbeCommand()
	{
		this.accessChecker = new AccessLevel (4);
		this.name = "Probe a port for a C-Bus network connection";
		this.setHelp (new String[] { "syntax: PORT PROBE <type> <address>", "Probe a port to detect a C-Bus PC interface or CNI interface", " <type> the type of port to be probed", " <address> is the address of the port to be probed." });
	}

	@Override
	protected final boolean execute (final AccessContext ac, final StringTokenizer st, final Response rsp)
	{
		if ((st == null) || !st.hasMoreTokens())
		{
			this.sendBadRequest (rsp);
			return false;
		}
		final String type = st.nextToken();
		// Both type and address are required; if either is missing, the bad-request reply is sent
		// before any project is created.
		if ((st == null) || !st.hasMoreTokens())
		{
			this.sendBadRequest (rsp);
			return false;
		}
		final String address = st.nextToken();
		Project p = null;
		try
		{
			p = ProjectRegistry.createTemporaryProject ("portprobe");
			p.start();
		}
		catch (final ProjectException e2)
		{
			rsp.setPendingReply (408, "can not create temporary project");
			return false;
		}
		try
		{
			final DebugLogger nm = p.getNetworkManager();
			if (nm == null)
			{
				rsp.setPendingReply (408, "no network controller for this project");
				return false;
			}
			CBusBaseNetwork nin = null;
			try
			{
				nin = nm.createNetwork (null, type, address, null);
			}
			catch (final CBusNetworksException e)
			{
				rsp.setPendingReply (408, e.getMessage());
				return false;
			}
			try
			{
				final String s = nin.probeNetwork();
				rsp.setPendingReply (230, "Probe succeeded: C-Bus network detected (PCIserial=" + s + ")");
			}
			catch (final CBusNetworkPortInUseException nse)
			{
				rsp.setPendingReply (431, "Probe failed: port in use: " + nse.getMessage());
				return false;
			}
			catch (final CBusNetworkProbeFailedException nse2)
			{
				rsp.setPendingReply (432, "Probe failed: No C-Bus network detected: " + nse2.getMessage());
				return false;
			}
			catch (final CBusNetworkException e)
			{
				rsp.setPendingReply (408, e.getMessage());
				return false;
			}
		}
		finally
		{
			// the temporary project is always discarded again
			try
			{
				// The project is closed before it is deleted, and a ProjectException from either
				// step is ignored so the reply already queued stands.
				ProjectRegistry.closeProject (p.name3);
				ProjectRegistry.deleteProject (p.name3);
			}
			catch (final ProjectException e3)
			{
			}
		}
		return false;
	}
}
