/*
 * Parses the arguments of a port command that scans for network interfaces through a chosen local
 * adapter, then hands the work to CniScanner with detailed output switched on. Tokens are read in
 * order: an optional local adapter address, an optional target address that defaults to the
 * limited broadcast address, and a FAST flag that may come before or after the target. Argument
 * errors end the command without scanning. A scan exception becomes a 408 reply carrying the
 * exception message.
 */
package unnamed;

import com.brinono.cgate.cmd.Command;
import com.brinono.cgate.cmd.Response;
import com.brinono.cgate.sys.AccessContext;

import java.util.StringTokenizer;

public final class CniScan2Command extends Command {
	public CniScan2Command() {
		super();
		accessChecker = new AccessLevel(4);
		String desc = "Scan an IP address range for C-Bus Network Interfaces";
		name = desc;
		setHelp(new String[] {
				"syntax: PORT CNISCAN2 [<interface-address>] [<ip-address>] [FAST]",
				"Scan an IP address range for any C-Bus Network Interfaces",
				" <interface-address> the address of the network adapter to use",
				" <ip-address> (optional) an IP address or broadcast address",
				"  that will be scanned.",
				" [FAST] do not attempt to connect to each CNI"

		});
	}

	@Override
	protected final boolean execute(AccessContext context, StringTokenizer args, Response response) {
		String broadcastRange;
		String localLan = null;
		boolean fast = false;
		try
		{
			String string = null;
			// The first token, when present, is always taken as the adapter address, so a target
			// address or FAST can only follow it.
			if ((string = nextArgument(args)) != null) {
				localLan = string;
				string = nextArgument(args);
			}
			if (matchOption(string, response, "[fast]", "fast", false)) {
				fast = true;
				string = nextArgument(args);
			}
			if (string != null) {
				broadcastRange = string;
			} else {
				broadcastRange = "255.255.255.255";
			}
			// FAST is checked a second time so it may also follow the target address; the check is
			// skipped once FAST has been seen, so the flag is never read twice.
			if (!fast) {
				string = nextArgument(args);
				if (matchOption(string, response, "[fast]", "fast", false)) {
					fast = true;
					string = nextArgument(args);
				}
			}
			checkNoExtraTokens(args, response);
		}
		catch (ArgException argException) {
			// The argument helpers were given the response, so no reply is set here before
			// returning.
			return false;
		}
        CniScanner scanner = new CniScanner();
        try {
            // The final true asks the scanner to add MAC address, serial number and C-Bus unit
            // address to each reply line.
            scanner.scan(localLan, broadcastRange ,response, fast, true);
        }
        catch (Exception e) {
            response.setPendingReply(408, new StringBuilder().append("scan failed: ").append(e.getMessage()).toString());
        }
        // Every path returns false, whether the scan succeeded, failed or the arguments were
        // rejected.
        return false;
    }
}
