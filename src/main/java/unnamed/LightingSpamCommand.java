/*
 * Starts a background session that sends random lighting messages to one network. The constructor
 * sets access level 5, the name and the help text. execute parses the network, interval and
 * optional maximum, wraps a LightingMessageSource in a SpamSession and runs it on its own thread.
 * It then replies with the session id that the list and stop commands use.
 */
package unnamed;

import com.brinono.cgate.cbus.core.CBusBaseNetwork;
import com.brinono.cgate.cmd.Command;
import com.brinono.cgate.cmd.Response;
import com.brinono.cgate.sys.AccessContext;

import java.util.List;
import java.util.StringTokenizer;

/**
 * Generate lighting messages.
 */
public final class LightingSpamCommand
		extends Command
{
	/**
	 * Creates a new lighting message generator.
	 */
	public LightingSpamCommand()
	{
		super();
		this.accessChecker = new AccessLevel(5);
		this.name = "Generate random lighting messages on a network";
		this.setHelp(new String[] {
				"syntax: TEST_SPAM LIGHTING <net-address> <interval> [<max>]",
				"Generate random lighting messages on a network.",
				" <net-address> is a valid network address.",
				" <interval> is the number of milliseconds between each message.",
				" <max> is the maximum number of messages to generate.",
		});
	}

	/**
	 * Executes the message generator.
	 */
	@Override
	protected final boolean execute(AccessContext aCtx, StringTokenizer st, Response response)
	{
		List targetNets;
		CBusBaseNetwork network;
		int interval, max;
		SpamSession session;
		Thread thread;

		try {
			// Exactly one network must resolve; none and several both end with a 401 reply and no
			// session is created.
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
		// The network number string is parsed to the int address that the lighting source is built
		// for.
		session = new SpamSession(network, new LightingMessageSource(Integer.parseInt(network.getNetworkNumber())));
		session.setIntervalMs(interval);
		session.setMaxCount(max);
		// The session runs on a new thread so the command returns at once; its id was already
		// assigned in the SpamSession constructor, so it can be reported here.
		thread = new Thread(session);
		thread.start();

		response.setPendingReply(301, "id=" + session.getId());
		sendOk(response);

		return false;
	}
}
