/*
 * Builds the fixed clear-diversion command string, addressed to the unit given as a hex byte, with
 * no retries and two data bytes.
 */
package com.brinono.cgate.cbus.app.telephony;

import unnamed.AddressedCommand;
import unnamed.CBusUnitInfo;

public class CBusTelephonyClearDiversionCommand extends AddressedCommand {

	public CBusTelephonyClearDiversionCommand(CBusUnitInfo of) {
		super(of);
	}

	public final void prepare(int unitAddress) {
		this.address = AddressedCommand.toHexByte(unitAddress);
		this.payload = "0984";
		this.commandString = "\\05" + address + "00" + payload;
		this.retries = 0;
		this.dataLength = 2;
	}
}
