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
		address = toHexByte(application);
		payload = "79" + toHexByte(group);
		commandString = "\\05" + address + "00" + payload;
		retries = 0;
		dataLength = 2;
	}
}
