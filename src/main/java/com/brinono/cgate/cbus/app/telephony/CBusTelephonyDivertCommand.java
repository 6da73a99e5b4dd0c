/*
 * Builds the divert command string: a header byte carrying the length, the 83 code, and the number
 * encoded as hex bytes.
 */
package com.brinono.cgate.cbus.app.telephony;

import unnamed.AddressedCommand;
import unnamed.CBusUnitInfo;

public class CBusTelephonyDivertCommand extends AddressedCommand {

	public CBusTelephonyDivertCommand(CBusUnitInfo of) {
		super(of);
	}

	public final void prepare(int unitAddress, String number) {
		this.address = AddressedCommand.toHexByte(unitAddress);
		String digits = encodeText(number);
		int length = number.length();
		if (length > 16) {
			length = 16;
		}
		// The first payload byte is 0xa1 plus the character count. For example, ten digits give
		// 0xab, followed by 83 and the digits. dataLength adds two for these leading bytes.
		this.payload = AddressedCommand.toHexByte(length + 0xa1) + "83" + digits;
		this.commandString = "\\05" + address + "00" + payload;
		this.retries = 0;
		this.dataLength = length + 2;
	}

	private static String encodeText(String text) {
		String encoded = "";
		byte[] bytes = text.getBytes();
		int length = bytes.length;
		if (length > 16) {
			length = 16;
		}
		for (int i = 0; i < length; i++) {
			encoded += toHexByte(bytes[i]);
		}
		return encoded;
	}
}
