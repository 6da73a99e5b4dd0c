/*
 * Runs the TOPOLOGY EXPLORE command. It checks the first argument, then passes every remaining
 * token as an interface spec to a new TopologyExplorer, which writes its findings into the
 * response; an explorer failure becomes a 408 reply.
 */
package unnamed;

import com.brinono.cgate.cbus.topology.TopologyException;
import com.brinono.cgate.cmd.Command;
import com.brinono.cgate.cmd.Response;
import com.brinono.cgate.sys.AccessContext;

import java.util.StringTokenizer;

public final class TopologyCommand extends Command {
	public TopologyCommand() {
		this.accessChecker = new AccessLevel(5);
		this.name = "Explore the topology of a set of network connections";
		this.setHelp(new String[]{"syntax: TOPOLOGY EXPLORE <addresses>", "Explore the topology of a set of network connections", "<addresses> is a list of space-separated addresses in the form", "<type>@address;option=value;option=value", "  some examples are: serial@COM1 cni@192.168.1.40:10001", "  modem@COM2;number=55501111;username=222;password=2345"});
	}

	@Override
	protected final boolean execute(AccessContext ctx, StringTokenizer args, Response resp) {
		try {
			// The first token must match EXPLORE; if matching throws ArgException the command ends
			// without exploring.
			matchOption(nextArgument(args), resp, "EXPLORE", "explore", true);
		}
		catch (Command.ArgException e) {
			return false;
		}
		// Each space-separated token left is one interface; none gives an empty array, which
		// explore rejects.
		String[] addresses = new String[args.countTokens()];
		int count = addresses.length;
		for (int i = 0; i < count; ++i) {
			addresses[i] = args.nextToken();
		}
		TopologyExplorer exp = new TopologyExplorer();
		try {
			exp.explore(addresses, resp, false);
		}
		catch (TopologyException e) {
			resp.setPendingReply(408, e.getMessage());
		}
		return false;
	}
}
