/*
 * Replies with the server's serial ports. It sets one 125 reply per port, such as "port=COM1
 * status=available", or 126 when there are none. It builds the list the same way
 * PortLibraryManager.listPorts does, inline. Any argument gives 400. Library failures give 408.
 */
package unnamed;

import com.brinono.cgate.cbus.net.CBusSerialNetwork;
import com.brinono.cgate.cmd.Command;
import com.brinono.cgate.cmd.Response;
import com.brinono.cgate.sys.AccessContext;
import com.brinono.portpower.common.PortPluginException;
import com.brinono.portpower.common.PortSupporterException;

import java.util.ArrayList;
import java.util.List;
import java.util.StringTokenizer;

public final class PortListCommand extends Command {
	public PortListCommand() {
		super();
		accessChecker = new AccessLevel(4);
		String desc = "Return a list of local serial ports";
		name = desc;
		setHelp(new String[] {
				"syntax: PORT LIST",
				"Return a list of local serial ports interfaces on the server."
		});
	}

	@Override
	protected final boolean execute(AccessContext context, StringTokenizer args, Response response) {
		if ((args != null) && (args.hasMoreTokens())) {
			response.setPendingReply(400, null);
			return false;
		}
		try {
			// The first call creates the manager, which registers the libraries and selects one.
			PortLibraryManager.getInstance();
			List<SerialPortInfo> serialPorts = new ArrayList<>();
			CBusSerialNetwork.updateClockSchedule();
			PortLibraryManager libraryLibraryManager;
			if ((libraryLibraryManager = PortLibraryManager.getInstance()).supporter != null) {
				String[] serialPortNames;
				// A null name array is handled like an empty one and ends in the 126 reply.
				if ((serialPortNames = (libraryLibraryManager = PortLibraryManager.getInstance()).supporter.getPortNames()) != null) {
					String[] serialPortName = serialPortNames;
					for (String string : serialPortName) {
						SerialPortInfo serialPortInfo = new SerialPortInfo();
						serialPortInfo.name = (string);
						// A port is shown as "inuse" when the library reports it owned, otherwise
						// as "available".
						serialPortInfo.status = (libraryLibraryManager = PortLibraryManager.getInstance()).supporter.isPortOwned(string) ? "inuse" : "available";
						serialPorts.add(serialPortInfo);
					}
				}
			} else {
				// Thrown inside the try, so the catch below turns it into a 408 reply with this
				// message.
				throw new PortPluginException("No active port library!  This is a SERIOUS problem.  Please report this to technical support.");
			}
			if (serialPorts.size() > 0) {
				for (SerialPortInfo serialPort : serialPorts) {
					String string = new StringBuilder().append("port=").append(serialPort.name).append(" status=").append(serialPort.status).toString();
					response.setPendingReply(125, string);
				}
			} else {
				response.setPendingReply(126, "no ports found");
			}
		}
		catch (PortPluginException portPluginException) {
			response.setPendingReply(408, portPluginException.getMessage());
			return false;
		}
		catch (PortSupporterException portSupporterException) {
			// Library errors get a prefix so they can be told apart from a missing library.
			response.setPendingReply(408, new StringBuilder().append("Failure in port library: ").append(portSupporterException.getMessage()).toString());
			return false;
		}
		return false;
	}
}
