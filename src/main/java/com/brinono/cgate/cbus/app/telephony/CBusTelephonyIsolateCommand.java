/*
 * Builds the isolate command string: payload 0A80 followed by the mode byte, where 0 is normal and
 * 1 is isolate as chosen by setIsolationMode, with three data bytes.
 */
package com.brinono.cgate.cbus.app.telephony;

import unnamed.AddressedCommand;
import unnamed.CBusUnitInfo;

public class CBusTelephonyIsolateCommand extends AddressedCommand {

	public CBusTelephonyIsolateCommand(CBusUnitInfo of) {
		super(of);
	}

	public final void configure(int unitAddress, int opMode) {
		this.address = AddressedCommand.toHexByte(unitAddress);
		this.payload = "0A80" + AddressedCommand.toHexByte(opMode);
		this.commandString = "\\05" + address + "00" + payload;
		this.retries = 0;
		this.dataLength = 3;
	}
}
