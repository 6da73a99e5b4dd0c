/*
 * Builds the recall-last-number command string: payload 0A81 followed by the type byte, where 1 is
 * out and 2 is in as chosen by recallLastNumber, with three data bytes.
 */
package com.brinono.cgate.cbus.app.telephony;

import unnamed.AddressedCommand;
import unnamed.CBusUnitInfo;

public class CBusTelephonyRecallLastRequestCommand extends AddressedCommand {

	public CBusTelephonyRecallLastRequestCommand(CBusUnitInfo of) {
		super(of);
	}

	public final void configure(int unitAddress, int recallType) {
		this.address = AddressedCommand.toHexByte(unitAddress);
		this.payload = "0A81" + AddressedCommand.toHexByte(recallType);
		this.commandString = "\\05" + address + "00" + payload;
		this.retries = 0;
		this.dataLength = 3;
	}
}
