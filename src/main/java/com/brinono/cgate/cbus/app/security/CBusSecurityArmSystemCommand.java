/*
 * Builds the frame that arms an area on the unit at a given address. The payload is the fixed
 * bytes "0A" and "A2" followed by the area as one hex byte, and dataLength 3 counts those three
 * bytes.
 */
package com.brinono.cgate.cbus.app.security;

import unnamed.AddressedCommand;
import unnamed.CBusUnitInfo;

public class CBusSecurityArmSystemCommand extends AddressedCommand {
    public CBusSecurityArmSystemCommand(CBusUnitInfo caller) {
        super(caller);
    }

    public final void armSystem(int unitAddress, int area) {
        this.address = toHexByte(unitAddress);
        StringBuilder tempBuf;
        tempBuf = new StringBuilder();
        tempBuf.append("0A");
        tempBuf.append("A2");
        tempBuf.append(toHexByte(area));
        this.payload = tempBuf.toString();
        this.commandString = new StringBuilder().append("\\05").append(this.address).append("00").append(this.payload).toString();
        this.retries = 0;
        this.dataLength = 3;
    }
}
