package com.brinono.cgate.cbus.app.enablecontrol;

import unnamed.AddressedCommand;
import unnamed.CBusUnitInfo;

/**
 An enable network variable action command
 */
public class CBusEnableSetCommand extends AddressedCommand
{
	public CBusEnableSetCommand(CBusUnitInfo srcUnit) {
		super(srcUnit);
	}
	/**
	 EnableRef is the group address of the enable network variable.
	 */
	public final void configure(int variableNum, int enableRef, int enableMode) {
		// Packet layout is 05, the application, 00, then 02 with the group and the level, each
		// written as hex.
		this.address = toHexByte(variableNum);
		payload = "02" + toHexByte(enableRef) + toHexByte(enableMode);
		this.commandString = "\\05" + this.address + "00" + payload;
		// No repeats are configured; dataLength is 3.
		retries = 0;
		dataLength = 3;
	}
}
