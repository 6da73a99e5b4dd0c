/*
 * Stops generation sessions: the one whose id is given, or every session in the shared list when
 * the target is -1. It replies 207 for each stopped session and then OK, or 408 when nothing
 * matched.
 */
package unnamed;

import com.brinono.cgate.cmd.Command;
import com.brinono.cgate.cmd.Response;
import com.brinono.cgate.sys.AccessContext;

import java.util.StringTokenizer;
import java.util.Vector;

/**
 * Stop an active generation session.
 */
public final class SpamStopCommand
		extends Command
{
	/**
	 * Creates a new session stop command.
	 */
	public SpamStopCommand()
	{
		super();
		this.accessChecker = new AccessLevel(5);
		this.name = "Stop an active generation session.";
		this.setHelp(new String[] {
				"syntax: TEST_SPAM STOP [<session-id>]",
				"Stop an active generation session.",
				" <session-id> is the session to stop.  If not supplied, all sessions are stopped.",
		});
	}

	/**
	 * Stops the spammer.
	 */
	@Override
	protected final boolean execute(AccessContext aCtx, StringTokenizer st, Response response)
	{
		int target;
		boolean found;
		Vector<SpamSession> sessions;

		try {
			target = requireIntegerOrDefault(nextArgument(st), response, "<session-id>", false);
			checkNoExtraTokens(st, response);
		} catch (ArgException aEx) {
			return false;
		}

		found = false;
		sessions = SpamSession.getSessions();
		for (SpamSession session : sessions) {
			if (target == -1 || session.id == target) {
				found = true;
				// stop() only sets a stop time; the session thread leaves its loop at its next
				// check, after its current sleep, so the session may still appear in the list
				// briefly.
				session.stop();

				response.setPendingReply(207, "stopped session " + session.id);
			}
		}

		if (!found) {
			// A positive id that matched nothing is reported as not found; any other value is
			// reported as no active sessions.
			if (target > 0) {
				response.setPendingReply(408, "session not found.");
				return false;
			}
			response.setPendingReply(408, "no active sessions.");
			return false;
		}

		sendOk(response);
		return false;
	}
}
