package unnamed;

import com.brinono.cgate.cbus.core.CBusCommandException;

/**
 * Command class for CBus commands sent to units.
 * Handles an echo and response, counting echoes and confirmations.
 *
 * Subclassed by UnitStatusCommand.
*/

public class UnitCommand extends ResponseMatcher
{
	protected String addressA = null;
	protected String addressB = null;
	protected String addressC = null;

	protected String expectedA = null;
	protected String expectedB = null;
	private String expectedC = null;

	/** The unit the command was last built for. */
	protected int unitAddress;

	/** Set when a reply with the routing header has been accepted. */
	protected boolean headerSeen = false;

	int echoCount = 0;
	int confirmCount = 0;

	/**
	 * Empty constructor, message and receive forming to be done
	 * by the send methods.
	 */
	public UnitCommand()
	{
		super(null);
	}

	@Override
	public final void reset()
	{
		super.reset();
		echoCount = 0;
		confirmCount = 0;
	}

	/**
	 * Prepares a command for a unit.
	 * Expects echo and response.
	 * @param focusGroup
	 * @param cmdcode
	 * @param target
	 * @param u
	 */
	public void sendCommand(final int focusGroup, final int cmdcode, final int target, final int u)
	{
		reset();
		unitAddress = focusGroup;
		setAddresses(focusGroup, cmdcode, target);
		// The length code 0xA3 covers the command code, target and one data byte.
		commandString = "\\46" + addressA + "00" + toCommandCode(3) + addressB + addressC + toHexByte(u);
		this.active = true;
		responded = true;
	}

	/**
	 * Prepares a command for a unit with extra data bytes.
	 * Expects echo and response.
	 * @param focusGroup
	 * @param cmdcode
	 * @param target
	 * @param pairs - ints to be formatted as data.
	 * @param trim - number of data values used.
	 */
	public void sendCommandWithData(final int focusGroup, final int cmdcode, final int target, final int[] pairs, final int trim)
	{
		reset();
		// Only the low byte of target is used; pairs must hold at least trim entries.
		final int actualTarget = (target & 255);
		final int u = trim;
		setAddresses(focusGroup, cmdcode, actualTarget);
		commandString = "\\46" + addressA + "00" + toCommandCode(u + 2) + addressB + addressC;
		for (int i = 0; i < u; i++)
		{
			commandString = commandString + toHexByte(pairs[i]);
		}
		this.active = true;
		responded = true;
	}

	/**
	 * Writes data to parameter of the unit, at offset, and waits for the unit's answer.
	 * @throws CBusCommandException when the write fails, the unit does not answer or refuses it
	 */
	public final void store(final int unit, final int parameter, final int offset, final int[] data)
			throws CBusCommandException
	{
		sendCommandWithData(unit, parameter, offset, data, data.length);
		send();
		if (!isComplete())
			throw new CBusCommandException("no response from unit");
		if (isFound())
			throw new CBusCommandException("negative acknowledge from unit");
	}

	/**
	 * Method to set strings in commands, and matching.
	 * @param focusGroup
	 * @param cmdcode
	 * @param target
	 */
	protected final void setAddresses(final int focusGroup, final int cmdcode, final int target)
	{
		addressA = toHexByte(focusGroup);
		addressB = toHexByte(cmdcode);
		addressC = toHexByte(target);
		expectedA = addressA;
		expectedB = addressB;
		expectedC = addressC;
	}

	protected static String toCommandCode(final int bCodeOrigin)
	{
		// Low bits carry the byte count, e.g. 3 gives "A3"; counts over 15 run into the 0xA0 bits.
		final int bytesValue = 0xA0 | bCodeOrigin;
		String scratch = toHexByte(bytesValue);
		return scratch;
	}

	@Override
	protected boolean matchesReply(final String bCommandReply)
	{
		if (bCommandReply.length() >= 14)
		{
			if (isTypeSix(bCommandReply))
			{
				// Responses must come from the unit named in addressA, the focus group.
				if (bCommandReply.substring(2, 4).equals(expectedA))
				{
					if (matches(bCommandReply.substring(8, 14)))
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
	protected boolean matchesEcho(final String bCommandReply)
	{
		if (bCommandReply.length() >= 6)
		{
			if (matches(bCommandReply))
			{
				return true;
			}
		}
		return false;
	}

	/**
	 * Method matches confirmation or echo, counting each.
	 * @param packet - CBUS Packet from interface.
	 * @return true if the packet matches
	 */
	@Override
	public final boolean matches(final String packet)
	{
		// 0x32 counts as a confirmation and 0x3B as an echo; only the echo sets found.
		if (packet.startsWith("32" + expectedB + expectedC)) // not checking flags
		{
			confirmCount++;
			return true;
		}
		else if (packet.startsWith("3B" + expectedB + expectedC))
		{
			echoCount++;
			this.found = true;
			return true;
		}
		return false;
	}

	/**
	 * Method sets or clears flag 8 in a unit's status.
	 * Writes only when the current value differs.
	 * Waits for completion before returning value.
	 * @param tagAToken
	 * @param unit
	 * @param index
	 * @param mask
	 * @param desiredFlag
	 * @return success
	 */
	public final boolean setFlag(final AccessToken tagAToken, final int unit, final int index, final int mask,
			final boolean desiredFlag)
	{
		/*
		 * Read the current unit flags first.
		 */
		final ReadStatusCommand sincrReadStatusCommand = new ReadStatusCommand();
		sincrReadStatusCommand.setContext(context);
		sincrReadStatusCommand.context = tagAToken;
		// Reads one byte at index 62, which setFlag then rewrites with sendCommand.
		sincrReadStatusCommand.buildRead(unit, 62, 1);
		try
		{
			sincrReadStatusCommand.send();
		}
		catch (final Exception e)
		{
			return false;
		}

		final int[] flags = sincrReadStatusCommand.getValues(62, 1);
		if (flags == null)
		{
			return false;
		}
		final int existingArray = flags[0];
		int newArray = existingArray;
		if (desiredFlag)
		{
			newArray |= 8;
		}
		else
		{
			// Clears bit 3 only; the mask below keeps the result within one byte.
			newArray &= (255 - 8);
		}
		newArray = newArray & 255;
		if (existingArray != newArray)
		{
			/*
			 * Don't set unless needed.
			 */
			sendCommand(unit, 62, 62, newArray);
			try
			{
				send();
			}
			catch (final CBusCommandException ce)
			{
				return false;
			}

		}
		else
		{
			return true;
		}
		// Reached only after a write; this reflects the state of that send.
		if (isComplete() && (!isFound()))
		{
			return true;
		}
		return false;
	}

	public final int getEchoCount()
	{
		return echoCount;
	}

	public final int getConfirmCount()
	{
		return confirmCount;
	}

}
