package com.brinono.cgate.cbus.app.temperature;

import unnamed.AddressedCommand;
import unnamed.CBusUnitInfo;

/**
 * Class CBusTemperatureBroadcastCommand
 */
public class CBusTemperatureBroadcastCommand
	extends AddressedCommand
{
	
	/**
	 * Builds the SAL broadcast for one temperature group.
	 */
	public CBusTemperatureBroadcastCommand(CBusUnitInfo client)
	{

		super(client);
	}
	
	public final void setBroadcastValue(int applicationID,
										int groupID,
										int value)
	{

		// command text: \05 <application> 00 02 <group> <value>, all in hex
		address = toHexByte(applicationID);
		// Each field is written through toHexByte; value is in quarter degrees, e.g. 20.0 degrees
		// becomes 80.
		payload = "02" + toHexByte(groupID) + toHexByte(value);
		commandString = "\\05" + address /*appID*/ + "00" /*sub app ID*/ + payload;
		retries = 0;
		// No reply code is expected from the unit.
		dataLength = 3;
	}

} /* end class CBusTemperatureBroadcastCommand */
