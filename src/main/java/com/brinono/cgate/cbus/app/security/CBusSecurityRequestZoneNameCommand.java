/*
 * Builds a frame that requests one zone's name from the unit at a given address. It uses the fixed
 * bytes "0A" and "A7" followed by the zone as one hex byte, and dataLength 3 counts all three
 * bytes.
 */
package com.brinono.cgate.cbus.app.security;

import unnamed.AddressedCommand;
import unnamed.CBusUnitInfo;

public class CBusSecurityRequestZoneNameCommand extends AddressedCommand {
    public CBusSecurityRequestZoneNameCommand(CBusUnitInfo caller) {
        super(caller);
    }

    public final void requestZoneName(int unitAddress, int zone) {
        this.address = toHexByte(unitAddress);
        StringBuilder tempBuf;
        tempBuf = new StringBuilder();
        tempBuf.append("0A");
        tempBuf.append("A7");
        tempBuf.append(toHexByte(zone));
        this.payload = tempBuf.toString();
        this.commandString = new StringBuilder().append("\\05").append(this.address).append("00").append(this.payload).toString();
        this.retries = 0;
        this.dataLength = 3;
    }
}
