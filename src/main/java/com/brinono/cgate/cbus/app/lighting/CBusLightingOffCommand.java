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
		addressCode = hexByte(application);
		payload = "01" + hexByte(group);
		command = "\\05" + addressCode + "00" + payload;
		replyMode = 0;
		matchMode = 2;
	}
}
