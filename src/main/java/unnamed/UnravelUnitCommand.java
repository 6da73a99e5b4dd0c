/*
 * Handles NET UNRAVELUNIT. It resolves the network, parses a comma-separated list of unit
 * addresses, reads an optional MATCHDB flag, and runs a CBusNetworkUnraveller held in the
 * network's unraveller field for the length of the call. While that field is set, a second request
 * on the same network fails with 408. The field is cleared once the unravel ends, whether it
 * succeeds or fails.
 */
package unnamed;

import com.brinono.cgate.cbus.core.CBusBaseNetwork;
import com.brinono.cgate.cbus.core.CBusNetworkException;
import com.brinono.cgate.cbus.core.CBusNetworkUnraveller;
import com.brinono.cgate.cmd.Command;
import com.brinono.cgate.cmd.Response;
import com.brinono.cgate.sys.AccessContext;

import java.util.List;
import java.util.StringTokenizer;
import java.util.Vector;

public final class UnravelUnitCommand extends Command {
	public UnravelUnitCommand() {
		super();
		accessChecker = new AccessLevel(4);
		String desc = "Unravel a unit address.";
		name = desc;
		setHelp(new String[] {
				"syntax: NET UNRAVELUNIT <net-address> <unit-addresses> [MATCHDB]",
				"Unravel a unit address, placing all units at unique addresses. <net-address> is a valid network address. <unit-addresses> is a comma delimited list of valid unit addresses. if MATCHDB is specified then the units where possible will move to their addresses in the database."
		});
	}

	@Override
	protected final boolean execute(AccessContext context, StringTokenizer args, Response response) {
		boolean matchDb = false;
		List networks;
		Vector unitAddresses;
		try {
			networks = resolveNetworks(nextArgument(args), response, "<network>", context);
			if (networks.size() == 0) {
				response.setPendingReply(401, null);
				return false;
			}
			// Each unit address must lie between 0 and 255 inclusive; out-of-range entries end in
			// ArgException.
			unitAddresses = parseByteList(nextArgument(args), response, "<addresses>", 0, 255);
			matchDb = matchOption(nextArgument(args), response, "[MATCHDB]", "matchdb", true);
			checkNoExtraTokens(args, response);
		}
		catch (ArgException argException) {
			return false;
		}
		ResponseListener listener = new ResponseListener(response);
		CBusBaseNetwork network = (CBusBaseNetwork) networks.get(0);
		try {
			// only one unravel may run on a network at a time
			if (network.unraveller != null) {
				throw new CBusNetworkException("Unravel operation already in progress.");
			}
			// The field is set before unravel starts, so an overlapping request sees the busy
			// marker.
			network.unraveller = new CBusNetworkUnraveller(network, listener);
			try {
				network.unraveller.unravel(unitAddresses, matchDb);
			}
			finally {
				// Cleared in finally so that a failed unravel does not leave later requests
				// blocked with "already in progress".
				network.unraveller = null;
			}
			sendOk(response);
		}
		catch (CBusNetworkException cBusNetworkException) {
			// For example "unravel failed (Unravel operation already in progress.)".
			response.setPendingReply(408, new StringBuilder().append("unravel failed (").append(cBusNetworkException.getMessage()).append(")").toString());
			return false;
		}
		return false;
	}
}
