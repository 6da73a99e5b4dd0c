/*
 * Returns raw memory bytes from an open programming session. It reads the session id, start
 * address and byte count, looks up the session's UnitMemory and replies 316 with the hex from
 * dumpHex. Missing arguments give 400; an unknown session, an unparsable number or a programming
 * error gives 408.
 */
package unnamed;

import com.brinono.cgate.cbus.pp.PPArrayIndexException;
import com.brinono.cgate.cbus.pp.PPBadParameterException;
import com.brinono.cgate.cbus.pp.PPException;
import com.brinono.cgate.cmd.Response;
import com.brinono.cgate.sys.AccessContext;

import java.util.StringTokenizer;

/**
 * Reads raw memory data from a programming session.
 */
public final class ReadRawDataCommand extends ListFilterCommand
{

	/**
	 * Syntax: &lt;session-id&gt; &lt;start-address&gt; &lt;byte-count&gt;
	 */
	@Override
	protected final boolean execute(AccessContext accessContext, StringTokenizer tokenizer, Response response)
	{

		UnitMemory memory;
		int start, length;
		String token, error, hex, sessionId;

		if (tokenizer == null) {
			response.setPendingReply(400, null);
			return false;
		}

		if (!tokenizer.hasMoreTokens()) {
			response.setPendingReply(400, null);
			return false;
		}
		sessionId = tokenizer.nextToken();

		if (!tokenizer.hasMoreTokens()) {
			response.setPendingReply(400, null);
			return false;
		}
		token = tokenizer.nextToken();

		if (!tokenizer.hasMoreTokens()) {
			response.setPendingReply(400, null);
			return false;
		}
		error = "Invalid byte count";
		String lenStr = tokenizer.nextToken();

		// All three tokens must be present before the lookup, and the session is looked up before
		// either number is parsed, so an unknown session is reported ahead of a bad start address
		// or count; tokens after the count are not read.
		if ((memory = ProgramSessions.find(sessionId)) == null) {
			response.setPendingReply(408, "Programming session not found");
			return false;
		}

		try {
			start = IntParser.parseNumber(token, 10, 0);
		} catch (Exception e) {
			response.setPendingReply(408, "Invalid start address");
			return false;
		}

		try {
			length = IntParser.parseNumber(lenStr, 10, 0);
		} catch (Exception e) {
			response.setPendingReply(408, error);
			return false;
		}

		try {
			hex = memory.dumpHex(start, length);
			response.setPendingReply(316, "RawData=" + hex);
		} catch (PPArrayIndexException e) {
			response.setPendingReply(461, e.getMessage());
		} catch (PPBadParameterException e) {
			response.setPendingReply(460, e.getMessage());
		} catch (PPException e) {
			response.setPendingReply(408, e.getMessage());
		}

		return false;
	}
}
