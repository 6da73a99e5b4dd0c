/*
 * Parses the arguments of the plain port scan command, then runs CniScanner with no adapter
 * address and detailed output off. The target address is optional and defaults to the limited
 * broadcast address. FAST is accepted either before or after that address. A scan exception
 * becomes a 408 reply with its message.
 */
package unnamed;

import com.brinono.cgate.cmd.Command;
import com.brinono.cgate.cmd.Response;
import com.brinono.cgate.sys.AccessContext;

import java.util.StringTokenizer;

public final class CniScanCommand extends Command {
	public CniScanCommand() {
		super();
		accessChecker = new AccessLevel(4);
		String desc = "Scan an IP address range for C-Bus Network Interfaces";
		name = desc;
		setHelp(new String[] {
				"syntax: PORT CNISCAN [<ip-address>] [FAST]",
				"Scan an IP address range for any C-Bus Network Interfaces",
				" <ip-address> (optional) an IP address or broadcast address",
				"  that will be scanned.",
				" [FAST] do not attempt to connect to each CNI"

		});
	}

	@Override
	protected final boolean execute(AccessContext context, StringTokenizer args, Response response) {
		String broadcastRange;
		boolean fast = false;
		try
		{
			String string = null;
			// With no adapter argument, the first token is tested as FAST before it is taken as
			// the target address.
			string = nextArgument(args);
			if (matchOption(string, response, "[fast]", "fast", false)) {
				fast = true;
				string = nextArgument(args);
			}
			if (string != null) {
				broadcastRange = string;
			} else {
				broadcastRange = "255.255.255.255";
			}
			// FAST may also follow the address; once found, it is not looked for again.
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
			return false;
		}
        CniScanner scanner = new CniScanner();
        try {
            // A null adapter address and detailed false leave the reply lines without MAC, serial
            // and unit address.
            scanner.scan(null, broadcastRange ,response, fast, false);
        }
        catch (Exception e) {
            response.setPendingReply(408, new StringBuilder().append("scan failed: ").append(e.getMessage()).toString());
        }
        return false;
    }
}
