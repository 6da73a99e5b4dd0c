package unnamed;

public class ResponseCollector extends ReadStatusCommand {

	private String header;
	private String payloadHex;

	public ResponseCollector() {
		// expectedReplies is set very high so that collection normally ends when the payload fills
		// the block rather than after a reply count.
		retryLimit = -2;
		echoExpected = false;
		header = "";
		payloadHex = "";
	}

	@Override
	public void buildRead(int offset, int units, int block) {
		super.buildRead(offset, units, block);
		expectedReplies = 999;
	}

	/**
	 * Clears variables when a command is reissued.
	 */
	@Override
	public final void reset() {
		super.reset();
		header = "";
		payloadHex = "";
		dataComplete = false;
	}

	private synchronized void notifyWaiters() {
		notifyAll();
	}

	/**
	 * Offers an arrived command to this collector.
	 * 
	 * @param command
	 *            the arrived command
	 * 
	 * @param reject
	 *            true to test it as a reply, false to test it as an echo
	 * 
	 * @return true if the command was collected
	 */
	@Override
	public final boolean offerCommand(CBusCommand command, boolean reject) {

		// Once the command is complete or not yet issued, waiters are still woken so they can see
		// the final state.
		if (!(this.issued && !(this.complete))) {
			this.notifyWaiters();

			return (false);

		}

		if (!acceptsConcurrent())
			if (this.exclusive)

				return (false);

		if (command.command == null)
			return (false);

		String cmd = command.command;
		if (cmd.trim().length() == 0)
			return (false); // blank strings quashed

		// commands starting with \, ~ or 05 are skipped
		if (cmd.startsWith("\\") || cmd.startsWith("~") || cmd.startsWith("05"))
			return (false);

		if (command.network != this.network)
			return (false); // network identifiers must match

		if (reject) {
			if (!(this.isReply(command)))
				return (false);
		} else {
			if (!(this.isEcho(command)))
				return (false);
		}

		// keep the first seven commands
		if (this.replyCount < 7) {
			this.replies[this.replyCount] = cmd;
			this.replyCommands[this.replyCount] = command;
		}
		this.replyCount++;

		this.lastReplyTime = System.currentTimeMillis();

		if (this.replyCount >= expectedReplies || this.dataComplete) {
			// got them all!
			this.complete = true;
		}

		this.replied = true;

		this.notifyWaiters();

		return true;
	}

	/**
	 * Tests whether the supplied string is an answer to this command.
	 * 
	 * @param string
	 *            hex string received from a network device
	 * 
	 * @return true if the string matches and its data was added; false otherwise
	 */
	@Override
	protected boolean matchesReply(String string) {

		if (string.length() < 12 || !(hasReplyHeader(string)))
			return (false);

		// Identity comparison with the literal, so the header is taken from the first reply only
		// while the field still holds that literal, which reset keeps.
		if (this.header == "")
			this.header = string.substring(0, 8);

		if (!(this.matchAnyUnit || string.substring(2, 4).equals(this.targetHex)))
			return (false);

		if (!appendPayload(string.substring(8, string.length())))
			return (false);

		this.extendedReply = true;
		return (true);
	}

	/**
	 * Tests whether the supplied string is an echo of this command.
	 * 
	 * @param string
	 *            hex string received from a network device
	 * 
	 * @return true if its data was added; false otherwise
	 */
	@Override
	protected boolean matchesEcho(String string) {

		if (string.length() < 4)
			return (false);

		if (!appendPayload(string))
			return (false);

		return (true);
	}

	protected final boolean appendPayload(String string) {
		// The extended bit is masked off; a size of -1 fails the length check below.
		int size = parseLengthByte(string);
		String csm = "";

		// length must fit the size byte
		if (string.length() != (size << 1) + 2 && string.length() != (size << 1) + 4)

			return (false);

		// Takes the body after the four-character prefix up to (size + 1) * 2; size 3 gives
		// characters 4 to 8.
		csm = string.substring(4, size + 1 << 1); // body of fragment

		// too long payload?
		if (csm.length() > this.blockLength << 1 || this.payloadHex.length() + csm.length() > this.blockLength << 1)
			return (false);

		this.payloadHex += csm;

		// finished?
		if (this.payloadHex.length() == this.blockLength << 1) {
			this.dataComplete = true;
		}

		return (true);
	}

	/**
	 * Parses the first byte (a hex string) of the fragment and returns
	 * it as an integer.
	 */
	private static int parseLengthByte(String str) {

		if (str == null || str.length() < 2)
			return (-1);

		int len;

		try {
			len = parseHexByte(str.substring(0, 2));
		} catch (NumberFormatException e) {
			return (-1);
		}

		return (len & 0x7f); // remove extended bit
	}

	/**
	 * Obtain data bytes from the collected payload.
	 * 
	 * @return the bytes, or null if the data could not be
	 *         determined.
	 */
	@Override
	public int[] readData(int offset, int length) {
		
		// Indexes resp by j from zero and reads the payload at offset + j; failure to parse or
		// reach the data gives null.
		int[] resp = new int[length];
		
		try {
			for (int j = 0; j < length; j++)				
				resp[j] = parseHexByte(this.payloadHex.substring(2 * (offset + j), 2 * (offset + j + 1)));
			return resp;
		} catch (Exception e) {
			return null;
		}
	}
}
