package unnamed;

import com.brinono.cgate.cbus.core.CBusCommandException;

/**
 * Class sends block configuration to a unit, and handles the response.
*/

public final class BlockCommand extends ConfigCommand
{
	/**
	 * Target unit number.
	 */
	private int targetId;

	public BlockCommand(final CBusUnitInfo bUnit)
	{
		super(bUnit);
	}

	/**
	 * Method used to set the target unit.
	 * @param bTargetId - target network address
	 */
	public final void setTarget(final int bTargetId)
	{
		targetId = bTargetId;
		// setTarget must run before sendConfig, which uses targetId.
		commandString = "\\46" + toHexByte(bTargetId) + "00" + "213D";
		setExpectedLines(1);
		setResponded(true);
		retries = 0;
	}

	@Override
	public final void sendConfig(final int freetalkDelay) throws CBusCommandException
	{
		// The three data writes go in this order before the base configuration.
		sendData(context, targetId, 0xff, new int[] { 0x09 });
		sendData(context, targetId, 0xff, new int[] { 0x82, 0x00, 0x1C });
		sendData(context, targetId, 0xff, new int[] { 0x84, 0x04, 0xff });
		super.sendConfig(freetalkDelay);
	}

	@Override
	protected final boolean matchesReply(final String commandReply)
	{
		if (commandReply.length() >= 12)
		{
			if (isTypeSix(commandReply))
			{
				// Only responses from targetId are accepted.
				if (parseHexByte(commandReply.substring(2, 4)) == targetId)
				{
					if (matches(commandReply.substring(8)))
					{
						headerSeen = true;
						return true;
					}
				}
			}
		}
		return false;
	}

	@Override
	protected final boolean matchesEcho(final String commandReply)
	{
		if (commandReply.length() >= 8)
		{
			if (matches(commandReply))
			{
				return true;
			}
		}
		return false;
	}

	@Override
	protected final boolean matches(final String bCommandReply)
	{
		// Throws if the reply is under six characters; callers check length first.
		if (bCommandReply.substring(0, 6).equalsIgnoreCase("8D3D80"))
		{
			return true;
		}
		return false;
	}

	/**
	 * Splits four reply bytes into eight nibbles, low nibble first.
	 * @param commandReply
	 * @return the nibbles, or null if the reply is missing or too short
	 */
	public static int[] parseLevels(final String commandReply)
	{
		final int[] byteArray = new int[8];
		// Nibbles are read from characters 14 to 22, so shorter replies give null.
		if ((commandReply == null) || (commandReply.length() < 22))
		{
			return null; // needs length or respons to work
		}
		final int levels0 = parseHexByte(commandReply.substring(14, 16));
		final int levels1 = parseHexByte(commandReply.substring(16, 18));
		final int levels2 = parseHexByte(commandReply.substring(18, 20));
		final int levels3 = parseHexByte(commandReply.substring(20, 22));
		byteArray[0] = levels0 & 15;
		// Example: byte 0x5A gives nibbles 10 then 5.
		byteArray[1] = (levels0 & 240) >> 4;
		byteArray[2] = levels1 & 15;
		byteArray[3] = (levels1 & 240) >> 4;
		byteArray[4] = levels2 & 15;
		byteArray[5] = (levels2 & 240) >> 4;
		byteArray[6] = levels3 & 15;
		byteArray[7] = (levels3 & 240) >> 4;
		return byteArray;
	}

}
