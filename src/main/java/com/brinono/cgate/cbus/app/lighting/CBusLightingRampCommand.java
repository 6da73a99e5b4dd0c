package com.brinono.cgate.cbus.app.lighting;

import unnamed.AddressedCommand;
import unnamed.CBusUnitInfo;

/**
 * Lighting ramp command for one group: a ramp opcode (02, 0A, ... 7A, one per ramp rate)
 * followed by the group and the target level.
 */
public final class CBusLightingRampCommand extends AddressedCommand
{
	public CBusLightingRampCommand(final CBusUnitInfo unit)
	{
		super(unit);
	}

	/**
	 * Sets the application, group, ramp time in seconds and target level. The time is rounded
	 * up to the next ramp rate the bus offers; 0 gives an immediate change.
	 */
	public final void setTarget(final int application, final int group, final int time, final int level)
	{
		address = toHexByte(application);
		// The payload is the rate opcode, then the group, then the level, one hex byte each.
		// Example: group 5 at level 128 ends in "0580".
		payload = toHexByte(CBusLightingApplication.rampCode(time)) + toHexByte(group) + toHexByte(level);
		// This is the same layout MediaTransportMessage uses: "\05", the application byte, "00",
		// then the payload.
		commandString = "\\05" + address + "00" + payload;
		retries = 0;
		dataLength = 2;
	}
}
