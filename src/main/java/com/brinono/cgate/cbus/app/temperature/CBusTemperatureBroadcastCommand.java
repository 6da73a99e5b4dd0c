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
		appAddress = toHex(applicationID);
		// Each field is written through toHex; value is in quarter degrees, e.g. 20.0 degrees
		// becomes 80.
		salData = "02" + toHex(groupID) + toHex(value);
		commandText = "\\05" + appAddress /*appID*/ + "00" /*sub app ID*/ + salData;
		replyCode = 0;
		// No reply code is expected from the unit.
		confirmMode = 3;
	}

} /* end class CBusTemperatureBroadcastCommand */
