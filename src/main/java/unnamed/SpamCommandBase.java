/*
 * Shared base for the message generation commands. A subclass calls setUsage from its constructor
 * and routes execute to executeSpam. executeSpam resolves one network, reads the interval and
 * optional maximum, starts a SpamSession on a new thread with the source from createSource, and
 * replies 301 with the session id.
 */
package unnamed;

import com.brinono.cgate.cbus.core.CBusBaseNetwork;
import com.brinono.cgate.cmd.Command;
import com.brinono.cgate.cmd.Response;
import com.brinono.cgate.sys.AccessContext;

import java.util.List;
import java.util.StringTokenizer;

/**
 * Abstract base class for commands that perform
 * message generation.
 */
public abstract class SpamCommandBase
		extends Command
{

	/**
	 * Sets the command's usage.
	 */
	protected final void setUsage(String kind, String description)
	{
		this.accessChecker = new AccessLevel(5);
		// For example, setUsage("EREPORT", "error reporting") gives the name "Generate random
		// error reporting messages on a network" and the syntax line "syntax: TEST_SPAM EREPORT
		// <net-address> <interval> [<max>]".
		this.name = "Generate random " + description + " messages on a network";
		this.setHelp(new String[] {
				"syntax: TEST_SPAM " + kind + " <net-address> <interval> [<max>]",
				"Generate random " + description + " messages on a network.",
				" <net-address> is a valid network address.",
				" <interval> is the number of milliseconds between each message.",
				" <max> is the maximum number of messages to generate.",
		});
	}

	/**
	 * Executes message generation command.
	 */
	protected final boolean executeSpam(AccessContext aCtx, StringTokenizer st, Response response)
	{
		List targetNets;
		CBusBaseNetwork network;
		int interval, max;
		SpamSession session;
		Thread thread;

		try {
			// Zero and several resolved networks both end with a 401 reply, and no session is
			// created.
			targetNets = resolveNetworks(nextArgument(st), response, "<network>", aCtx);
			if (targetNets.size() == 0) {
				response.setPendingReply(401, null);
				return false;
			}
			else if (targetNets.size() > 1) {
				response.setPendingReply(401, null);
				return false;
			}

			interval = requireIntegerOrDefault(nextArgument(st), response, "<interval>", true);
			max = requireIntegerOrDefault(nextArgument(st), response, "<max>", false);
			checkNoExtraTokens(st, response);
		} catch (ArgException aEx) {
			return false;
		}

		network = (CBusBaseNetwork) targetNets.get(0);
		// The network number string is parsed to an int and handed to the subclass hook, which
		// decides what kind of messages the session sends.
		session = new SpamSession(network, this.createSource(Integer.parseInt(network.getNetworkNumber())));
		session.setIntervalMs(interval);
		session.setMaxCount(max);
		thread = new Thread(session);
		thread.start();

		response.setPendingReply(301, "id=" + session.getId());
		sendOk(response);

		return false;
	}

	/**
	 * Creates and returns a new message source to send messages to
	 * the specified network.
	 *
	 * <address>
	 * address of the network that the
	 * commands will be addressed to.
	 */
	protected abstract MessageSource createSource(int address);
}
