/*
 * Builds a two-byte status request for the unit at a given address, with the second byte derived
 * from the request type.
 */
package com.brinono.cgate.cbus.app.security;

import unnamed.AddressedCommand;
import unnamed.CBusUnitInfo;

public class CBusSecurityStatusRequestCommand extends AddressedCommand {
    public CBusSecurityStatusRequestCommand(CBusUnitInfo caller) {
        super(caller);
    }

    public final void requestStatus(int unitAddress, int type) {
        this.address = toHexByte(unitAddress);
        // The second byte is type + 159. For example, type 1 gives 160 and type 3 gives 162.
        this.payload = new StringBuilder().append("09").append(toHexByte((type + 160) - 1)).toString();
        this.commandString = new StringBuilder().append("\\05").append(this.address).append("00").append(this.payload).toString();
        this.retries = 0;
        this.dataLength = 2;
    }
}
