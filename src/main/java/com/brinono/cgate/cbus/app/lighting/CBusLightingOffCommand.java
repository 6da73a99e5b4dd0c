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
		// The group goes out as one hex byte after opcode 01. Level 0 is implied, so no level byte
		// follows.
		setPayload(application, 0x01, toHexByte(group));
		retries = 0;
	}
}
