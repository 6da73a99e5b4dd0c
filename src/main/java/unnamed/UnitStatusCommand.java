package unnamed;

/**
 * Command class for CBus unit status.
 * Handles an echo and response, counting echoes and confirmations.
*/

public final class UnitStatusCommand extends UnitCommand
{
	public UnitStatusCommand()
	{
		super();
	}

	/**
	 * Prepares a status command for a unit.
	 * Expects echo and response.
	 * @param focusGroup
	 * @param cmdcode
	 * @param target
	 * @param desiredState
	 */
	@Override
	public final void sendCommand(final int focusGroup, final int cmdcode, final int target,
			final int desiredState)
	{
		// Arguments shift: cmdcode becomes target, target becomes the data byte, and desiredState
		// is appended after it.
		super.sendCommand(focusGroup, 0x20, cmdcode, target);
		// Responses are matched by the original target address rather than the focus group.
		expectedA = toHexByte(target);
		commandString = commandString + toHexByte(desiredState);
	}

	/**
	 * Sets reply handling and timeout for a status request.
	 */
	public final void requestStatus()
	{
		setExpectedLines(7);
		setRetryOverride(0);
		setCustomTimeout(2000); // timeout 2 sec
	}

	@Override
	protected final boolean matchesReply(final String bCommandReply)
	{
		// Unlike the parent, the header source is not checked; any unit with a matching payload
		// counts.
		if (bCommandReply.length() >= 14)
		{
			if (isTypeSix(bCommandReply))
			{
				if (matches(bCommandReply.substring(8, 14)))
				{
					headerSeen = true;
					return true;
				}
			}
		}
		return false;
	}

	@Override
	protected final boolean matchesEcho(final String bCommandReply)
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
}
