/*
 * Builds a two-byte tamper-setting frame for the unit at a given address.
 */
package com.brinono.cgate.cbus.app.security;

import unnamed.AddressedCommand;
import unnamed.CBusUnitInfo;

public class CBusSecurityTamperCommand extends AddressedCommand {
    public CBusSecurityTamperCommand(CBusUnitInfo caller) {
        super(caller);
    }

    public final void setTamper(int unitAddress, boolean enable) {
        this.address = toHexByte(unitAddress);
        // Enabling sends "79A3" and disabling sends "01A3". Both share the same second byte and
        // keep dataLength 2.
        if (enable) {
            this.payload = new StringBuilder().append("79").append("A3").toString();
        } else {
            this.payload = "01A3";
        }
        this.commandString = new StringBuilder().append("\\05").append(this.address).append("00").append(this.payload).toString();
        this.retries = 0;
        this.dataLength = 2;
    }
}
