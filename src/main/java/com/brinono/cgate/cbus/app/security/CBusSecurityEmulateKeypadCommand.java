/*
 * Builds a frame that passes key input to the unit at a given address, made of the fixed bytes
 * "0A" and "A5" followed by the keys text.
 */
package com.brinono.cgate.cbus.app.security;

import unnamed.AddressedCommand;
import unnamed.CBusUnitInfo;

public class CBusSecurityEmulateKeypadCommand extends AddressedCommand {
    public CBusSecurityEmulateKeypadCommand(CBusUnitInfo caller) {
        super(caller);
    }

    public final void emulateKeypad(int unitAddress, String keys) {
        this.address = toHexByte(unitAddress);
        StringBuilder tempBuf;
        tempBuf = new StringBuilder();
        tempBuf.append("0A");
        tempBuf.append("A5");
        // keys is appended unchanged, with no encoding or length check, and dataLength stays 3
        // whatever its length.
        tempBuf.append(keys);
        this.payload = tempBuf.toString();
        this.commandString = new StringBuilder().append("\\05").append(this.address).append("00").append(this.payload).toString();
        this.retries = 0;
        this.dataLength = 3;
    }
}
