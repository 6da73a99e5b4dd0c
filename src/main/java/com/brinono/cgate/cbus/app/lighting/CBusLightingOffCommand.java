package com.brinono.cgate.cbus.app.lighting;

import unnamed.AddressedCommand;
import unnamed.CBusUnitInfo;

/**
 * Lighting "off" command for one group: SAL opcode 01, which sets the group to level 0.
 */
public final class CBusLightingOffCommand extends AddressedCommand
{
	public CBusLightingOffCommand(final CBusUnitInfo unit)
	{
		super(unit);
	}

	/**
	 * Sets the application and group this command switches off.
	 */
	public final void setTarget(final int application, final int group)
	{
		address = toHexByte(application);
		payload = "01" + toHexByte(group);
		commandString = "\\05" + address + "00" + payload;
		retries = 0;
		dataLength = 2;
	}
}
