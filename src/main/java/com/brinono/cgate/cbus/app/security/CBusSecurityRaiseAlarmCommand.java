/*
 * Builds a fixed two-byte frame for the unit at a given address. The payload always comes out as
 * "79A4", which matches dataLength 2.
 */
package com.brinono.cgate.cbus.app.security;

import unnamed.AddressedCommand;
import unnamed.CBusUnitInfo;

public class CBusSecurityRaiseAlarmCommand extends AddressedCommand {
    public CBusSecurityRaiseAlarmCommand(CBusUnitInfo caller) {
        super(caller);
    }

    public final void raiseAlarm(int unitAddress) {
        this.address = toHexByte(unitAddress);
        this.payload = new StringBuilder().append(Integer.toString(7)).append("9").append("A4").toString();
        this.commandString = new StringBuilder().append("\\05").append(this.address).append("00").append(this.payload).toString();
        this.retries = 0;
        this.dataLength = 2;
    }
}
