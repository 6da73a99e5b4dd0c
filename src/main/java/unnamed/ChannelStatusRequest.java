/*
 * Builds a status request for one address and scans incoming frames for a level report about that
 * address, noting whether the level moved since the previous frame. requestLevel resets all state
 * and fixes levelHex, which matchesReplyInfo compares against, so it must run before any frame is
 * matched. Echo and reply checks accept everything; the real filtering happens in
 * matchesReplyInfo, which can also mark the request complete.
 */
package unnamed;

/**
 * Class controls a status request, and handles the response.
*/
public class ChannelStatusRequest extends HexUtil
{
	private String levelHex = "";

	public boolean changed = false;

	boolean initialPending = true;

	private int lastLevel = 0;

	/**
	 * ChannelStatusRequest constructor.
	 */
	public ChannelStatusRequest()
	{
		super(null);
	}

	@Override
	public final void reset()
	{
		super.reset();
		changed = false;
		initialPending = true;
		lastLevel = 0;
	}

	/**
	 * Prepares a status request for the given address.
	 * @param address
	 */
	public final void requestLevel(final int address)
	{
		reset();
		levelHex = toHexByte(address);
		commandString = "\\05" + "FF00FA" + levelHex + "00";
		this.responded = true;
		expectedLines = 7;
	}

	public final boolean isChanged()
	{
		return changed;
	}

	public final void clearPending(final boolean bPending)
	{
		initialPending = false;
	}

	@Override
	protected final boolean matchesReply(String commandReply)
	{
		return true;
	}

	@Override
	protected final boolean matchesEcho(String commandReply)
	{
		return true;
	}

	@Override
	final boolean matchesReplyInfo(final CBusCommand ccCommandFrame)
	{
		if (ccCommandFrame == null)
		{
			return false;
		}
		final String commandReply = ccCommandFrame.command;
		if (commandReply == null)
		{
			return false;
		}
		final int len = commandReply.length();
		int commandNumber;
		// Six characters are the least needed to read the command byte, address and level of a
		// short-form reply.
		final int minLen = ccCommandFrame.dataOffset + 6;
		if (len < minLen)
		{
			return false;
		}
		try
		{
			commandNumber = parseHexByte(commandReply.substring(ccCommandFrame.dataOffset, ccCommandFrame.dataOffset + 2));
		}
		catch (final NumberFormatException e)
		{
			return false;
		}
		// Only command bytes of 0xC0 and above are read as level reports; anything lower is
		// rejected.
		if (commandNumber < 0xC0)
		{
			return false;
		}
		/*
		 * Extract level and repetitions
		 */
		int repeat;
		String levelCode;
		int addrLen = 2;
		if (commandNumber < 0xE0)
		{
			// Short form, 0xC0 to 0xDF: e.g. 0xC5 gives repeat 5 with addrLen 2.
			repeat = commandNumber - 0xC0;
		}
		else
		{
			// Long form: e.g. 0xE3 gives repeat 3 and addrLen 3. It needs two more characters, and
			// dataOffset on the caller's frame is moved on by two, so later readers of this frame
			// see the shifted offset.
			repeat = commandNumber - 0xE0;
			addrLen++;
			if (len < ccCommandFrame.dataOffset + 8)
			{
				return false;
			}
			ccCommandFrame.dataOffset += 2;
			levelCode = commandReply.substring(ccCommandFrame.dataOffset, ccCommandFrame.dataOffset + 2);
			if (!levelCode.equals("00"))
			{
				return false;
			}
		}
		levelCode = commandReply.substring(ccCommandFrame.dataOffset + 2, ccCommandFrame.dataOffset + 4);
		if (!levelCode.equals(levelHex))
		{
			return false;
		}
		levelCode = commandReply.substring(ccCommandFrame.dataOffset + 4, ccCommandFrame.dataOffset + 6);
		final int newLevel = parseHexByte(levelCode);
		if (newLevel != lastLevel)
		{
			changed = true;
		}
		// Stores the level plus (repeat - addrLen) * 4; e.g. level 0x10 with 0xC5 gives 16 + 12 =
		// 28, and the next frame is compared against that sum.
		lastLevel = newLevel + ((repeat - addrLen) << 2);
		// Completion needs the sum above 255 and either no change seen yet or the initial pass
		// still pending.
		if (lastLevel > 0xff)
		{
			if (!changed || initialPending)
			{
				complete = true;
			}
		}
		return true;
	}

	@Override
	final boolean matchesLineInfo(final CBusCommand ccCommandFrame)
	{
		// Line-level matching never accepts a frame for this request.
		return false;
	}

}
