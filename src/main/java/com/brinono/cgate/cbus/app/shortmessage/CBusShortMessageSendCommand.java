package com.brinono.cgate.cbus.app.shortmessage;

import unnamed.AddressedCommand;
import unnamed.CBusUnitInfo;

/**
 * CBus send short message command. Send a short message to C-Bus.
 */
public class CBusShortMessageSendCommand extends AddressedCommand
{
	public CBusShortMessageSendCommand(CBusUnitInfo src)
	{
		super(src);
	}

	public final void buildMessage(int srcAddr, int total, int sequence, int infoType, int number, int symbol, String text)
	{
		address = this.toHexByte(srcAddr);

		boolean hasNumber = (number >= 0);
		boolean hasSymbol = (symbol >= 0);
		// Three fixed bytes, plus 2 for a number and 1 for a symbol, plus one byte per two text
		// characters. For example, number, no symbol and 8 text characters give 3+2+4 = 9.
		dataLength = 3 + (hasNumber ? 2 : 0) + (hasSymbol ? 1 : 0) + (text.length() / 2);

		// header byte carries the number of bytes after it in its low 5 bits
		int header = 0x80 + ((dataLength - 1) & 0x1f);

		payload = this.toHexByte(header);
		// Total and sequence are each masked to three bits and packed as total<<3 | sequence. For
		// example, 2 and 5 give 0x15.
		payload = payload + this.toHexByte(((total & 7) << 3) + (sequence & 7)) + this.toHexByte((infoType & 0x3f) + (hasNumber ? 0x80 : 0) + (hasSymbol ? 0x40 : 0));
		// The number is written as two bytes only when it is 0 or more.
		payload = payload + (hasNumber ? this.toPaddedHex(number, 2) : "");
		payload = payload + (hasSymbol ? this.toHexByte(symbol) : "");
		payload = payload + text;

		commandString = "\\05" + address + "00" + payload;
		retries = 0;
	}
}; // end CBusShortMessageSendCommand
