/*
 * Answers NET CHECK_UNRAVEL with a fixed 400 reply that points to 'net checkunit'. None of the
 * arguments listed in its help are ever read, and execute always returns false.
 */
package unnamed;

import com.brinono.cgate.cmd.Command;
import com.brinono.cgate.cmd.Response;
import com.brinono.cgate.sys.AccessContext;

import java.util.StringTokenizer;

/**
 * Obsolete unravel test for a network; it only points the caller to
 * 'net checkunit'.
 */
public final class CheckUnravel extends Command {

	public CheckUnravel() {
		accessChecker = new AccessLevel(4);
		name = "Test a network as to whether an unravel is required";
		String help[] = {
				"syntax: NET CHECK_UNRAVEL <net-address> <mmi-count> [ NORESET ] [<retries>]",
				"Ttest a network to see if an unravel is required.",
				" <net-address> is a valid network address.",
				" <mmi-count> is the number of mmi operations to perform",
				" <retries> (optional) is the number of command retries before failure",
		};
		setHelp(help);
	}

	@Override
	protected final boolean execute(
			final AccessContext caller,
			final StringTokenizer st,
			final Response response) {

		// Nothing is taken from the tokenizer, so extra or missing arguments make no difference to
		// the reply.
		response.setPendingReply(400,
				"This command is obsolete.  Please use 'net checkunit' instead."
				);
		return false;

	}

}
