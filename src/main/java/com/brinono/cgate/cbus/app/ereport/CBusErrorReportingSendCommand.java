/*
 * Builds the command line for an error-report send: an address byte and a hex payload become a
 * string prefixed with backslash-05, sent with no retries.
 */
package com.brinono.cgate.cbus.app.ereport;

import unnamed.AddressedCommand;
import unnamed.CBusUnitInfo;

public class CBusErrorReportingSendCommand extends AddressedCommand {

	public CBusErrorReportingSendCommand(CBusUnitInfo unitInfo) {
		super(unitInfo);
	}
	public final void setTypeAndData ( int t, String payload ) {
		address = toHexByte(t);
		int l = payload.length();
		int length = l/2;
		this.payload = payload;
		// 12 hex digits make 6 bytes, so dataLength is 7.
		dataLength = length+1;
		String parameterLine;
		parameterLine =
			"\\05"+address+"00"+payload;

		commandString = parameterLine;
		retries = 0;
	}
}
