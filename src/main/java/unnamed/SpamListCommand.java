/*
 * Lists active generation sessions by reading SpamSession's shared static list directly. It writes
 * one 300 reply line per session with its id, source kind, network address, start time, interval,
 * maximum and sent count, or a single 350 line when there are none. Any argument after the command
 * word is rejected as a bad request.
 */
package unnamed;

import com.brinono.cgate.cmd.Command;
import com.brinono.cgate.cmd.Response;
import com.brinono.cgate.sys.AccessContext;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.StringTokenizer;
import java.util.Vector;

/**
 * List currently active message generation sessions.
 */
public final class SpamListCommand
		extends Command
{
	/**
	 * Creates a new session list command.
	 */
	public SpamListCommand()
	{
		super();
		this.accessChecker = new AccessLevel(5);
		this.name = "List active generation sessions.";
		this.setHelp(new String[] {
				"syntax: TEST_SPAM LIST",
				"List active generation sessions.",
		});
	}

	/**
	 * Lists active sessions, one line each:
	 *
	 * id=<session-id> type=<source-kind> network=<address> started=<start-date> interval=<interval-ms> max=<max-count> current=<current-count>
	 */
	@Override
	protected final boolean execute(AccessContext aCtx, StringTokenizer st, Response response)
	{
		Vector<SpamSession> sessions;
		StringBuilder parameters;

		if (st.hasMoreTokens()) {
			this.sendBadRequest(response);
			return false;
		}

		sessions = SpamSession.getSessions();
		if (sessions.size() == 0) {
			response.setPendingReply(350, "no active spam sessions.");
		}

		for (SpamSession session : sessions) {
			parameters = new StringBuilder();
			// Fields are read straight from the running sessions, so the current count is only a
			// snapshot that the session threads keep changing.
			parameters
					.append("id=").append(session.id).append(" ")
					.append("type=").append(session.source.getKind()).append(" ")
					.append("network=").append(session.source.getAddress()).append(" ")
					.append("started=").append(formatDate(session.startTime)).append(" ")
					.append("interval=").append(session.intervalMs).append(" ")
					.append("max=").append(session.maxCount).append(" ")
					.append("current=").append(session.sentCount);

			response.setPendingReply(300, parameters.toString());
		}

		return false;
	}

	/**
	 * Formats the given date object as a string.
	 */
	private static String formatDate(Date date)
	{
		SimpleDateFormat sdf;

		// startTime is null until run() sets it just after registering the session, which gives an
		// empty started value. A new formatter is made on each call because SimpleDateFormat holds
		// mutable state.
		if (date != null) {
			sdf = new SimpleDateFormat("yyyyMMdd-HHmmss");
			return sdf.format(date);
		}

		return "";
	}
}
