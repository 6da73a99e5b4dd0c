package com.brinono.cgate.cbus.app.lighting;

import unnamed.AddressedCommand;
import unnamed.CBusUnitInfo;

/**
 * Lighting "on" command for one group: SAL opcode 79, which sets the group to full level.
 */
public final class CBusLightingOnCommand extends AddressedCommand
{
	public CBusLightingOnCommand(final CBusUnitInfo unit)
	{
		super(unit);
	}

	/**
	 * Sets the application and group this command switches on.
	 */
	public final void setTarget(final int application, final int group)
	{
		// Opcode 79 implies full level, so only the group byte follows it and no level byte is
		// sent.
		setPayload(application, 0x79, toHexByte(group));
		retries = 0;
	}
}
