/*
 * Lists the server's IP addresses, skipping loopback. It sets one 127 reply per address, naming
 * the interface it belongs to, or a single 128 reply when no address is left. Any argument is
 * rejected with 400. A failure to enumerate interfaces gives 408.
 */
package unnamed;

import com.brinono.cgate.cmd.Command;
import com.brinono.cgate.cmd.Response;
import com.brinono.cgate.sys.AccessContext;

import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Enumeration;
import java.util.StringTokenizer;

public final class IpListCommand extends Command {
	public IpListCommand() {
		super();
		accessChecker = new AccessLevel(4);
		String desc = "Return a list of IP interfaces on the C-Gate server";
		name = desc;
		setHelp(new String[] {
				"syntax: PORT IPLIST",
				"Return a list of IP interfaces on the server."
		});
	}

	@Override
	protected final boolean execute(AccessContext context, StringTokenizer args, Response response) {
		int foundCount = 0;
		// A null tokenizer counts the same as no arguments.
		if ((args != null) && (args.hasMoreTokens())) {
			response.setPendingReply(400, null);
			return false;
		}
		Enumeration interfaces;
		try {
			interfaces = NetworkInterface.getNetworkInterfaces();
		}
		catch (SocketException socketException) {
			response.setPendingReply(408, new StringBuilder().append("Socket exception").append(socketException.getMessage()).toString());
			return false;
		}
		while (interfaces.hasMoreElements()) {
			NetworkInterface networkInterface = (NetworkInterface) interfaces.nextElement();
			String interfaceName = networkInterface.getDisplayName();
			// A null display name becomes an empty string, so the reply still ends with
			// "interface=".
			interfaceName = interfaceName != null ? interfaceName.trim() : "";
			for (Enumeration addresses = networkInterface.getInetAddresses(); addresses.hasMoreElements(); ) {
				InetAddress address = (InetAddress) addresses.nextElement();
				String string = address.getHostAddress();
				// Loopback addresses are neither reported nor counted, so a host with only
				// loopback gets the 128 reply.
				if (address.isLoopbackAddress()) continue;
				response.setPendingReply(127, new StringBuilder().append("address=").append(string).append(" interface=").append(interfaceName).toString());
				++foundCount;
			}
		}
		if (foundCount == 0) {
			response.setPendingReply(128, "no interfaces found");
		}
		return false;
	}
}
