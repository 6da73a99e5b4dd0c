package com.brinono.cgate.cbus.app.shortmessage;

import unnamed.AddressedCommand;
import unnamed.CBusUnitInfo;

/**
 * CBus short message refresh command. Requests a refresh of a short message service class.
 */
public class CBusShortMessageRefreshCommand extends AddressedCommand
{
	public CBusShortMessageRefreshCommand(CBusUnitInfo src)
	{
		super(src);
	}

	public final void buildMessage(int srcAddr, int serviceClass)
	{
		address = this.toHexByte(srcAddr);
		dataLength = 0x02;
		// The payload is a fixed two-byte body. Only the low six bits of the service class are
		// sent, so a value of 64 goes out as 0.
		payload = "01" + this.toHexByte(serviceClass & 0x3f);
		commandString = "\\05" + address + "00" + payload;
		retries = 0;
	}
}; // end CBusShortMessageRefreshCommand
