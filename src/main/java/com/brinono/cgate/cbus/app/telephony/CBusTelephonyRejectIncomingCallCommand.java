/*
 * Builds the fixed reject-incoming-call command string, addressed to the given unit's hex byte,
 * with no retries and two data bytes.
 */
package com.brinono.cgate.cbus.app.telephony;

import unnamed.AddressedCommand;
import unnamed.CBusUnitInfo;

public class CBusTelephonyRejectIncomingCallCommand extends AddressedCommand {

	public CBusTelephonyRejectIncomingCallCommand(CBusUnitInfo of) {
		super(of);
	}

	public final void prepare(int unitAddress) {
		this.address = AddressedCommand.toHexByte(unitAddress);
		this.payload = "0982";
		this.commandString = "\\05" + address + "00" + payload;
		this.retries = 0;
		this.dataLength = 2;
	}
}
