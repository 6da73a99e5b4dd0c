/*
 * Handles NET UNRAVEL. It resolves the network argument, reads an optional MATCHDB flag, and calls
 * unravelNetwork on the first resolved network, passing a listener that wraps the response.
 * Success sends OK. A CBusNetworkException becomes a 408 reply with its message in parentheses.
 */
package unnamed;

import com.brinono.cgate.cbus.core.CBusBaseNetwork;
import com.brinono.cgate.cbus.core.CBusNetworkException;
import com.brinono.cgate.cmd.Command;
import com.brinono.cgate.cmd.Response;
import com.brinono.cgate.sys.AccessContext;

import java.util.List;
import java.util.StringTokenizer;

public final class UnravelNetworkCommand extends Command {
	public UnravelNetworkCommand() {
		super();
		accessChecker = new AccessLevel(4);
		String desc = "Unravel a network.";
		name = desc;
		setHelp(new String[] {
				"syntax: NET UNRAVEL <net-address> [MATCHDB]",
				"Unravel a network, placing all units at unique addresses. <net-address> is a valid network address. if MATCHDB is specified then the units where possible will move to their addresses in the database."
		});
	}

	@Override
	protected final boolean execute(AccessContext context, StringTokenizer args, Response response) {
		boolean matchDb = false;
		List networks;
		try {
			networks = resolveNetworks(nextArgument(args), response, "<network>", context);
			// An address that resolves to no network gives 401 before MATCHDB is read.
			if (networks.size() == 0) {
				response.setPendingReply(401, null);
				return false;
			}
			matchDb = matchOption(nextArgument(args), response, "[MATCHDB]", "matchdb", true);
			checkNoExtraTokens(args, response);
		}
		catch (ArgException argException) {
			return false;
		}
		ResponseListener listener = new ResponseListener(response);
		// Only the first network is used, even when the argument resolves to several.
		CBusBaseNetwork network = (CBusBaseNetwork) networks.get(0);
		try {
			network.unravelNetwork(listener, matchDb);
			// OK is sent only after unravelNetwork returns, so an exception skips it.
			sendOk(response);
		}
		catch (CBusNetworkException cBusNetworkException) {
			response.setPendingReply(408, new StringBuilder().append("unravel failed (").append(cBusNetworkException.getMessage()).append(")").toString());
			return false;
		}
		return false;
	}
}
