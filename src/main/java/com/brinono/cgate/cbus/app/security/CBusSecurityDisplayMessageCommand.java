/*
 * Builds a frame that sends a text message to the unit at a given address, with the message
 * counted at two characters per byte.
 */
package com.brinono.cgate.cbus.app.security;

import unnamed.AddressedCommand;
import unnamed.CBusUnitInfo;

public class CBusSecurityDisplayMessageCommand extends AddressedCommand {
    public CBusSecurityDisplayMessageCommand(CBusUnitInfo caller) {
        super(caller);
    }

    public final void displayMessage(int unitAddress, String message) {
        StringBuilder tempBuf;
        this.address = toHexByte(unitAddress);
        if (message == null || message.length() == 0) {
            this.payload = "E1A6";
            this.dataLength = 2;
        } else {
            // The byte count is half the message length rounded down, plus one for "A6". For
            // example, "414243" gives 4, so the leading byte comes from 228 and dataLength is 5. A
            // null or empty message uses the fixed form that this sum would give for a count of 1.
            int nBytes = (message.length() / 2) + 1;
            tempBuf = new StringBuilder();
            tempBuf.append("A6");
            tempBuf.append(message);
            this.payload = new StringBuilder().append(toHexByte(nBytes + 224)).append(tempBuf.toString()).toString();
            this.dataLength = nBytes + 1;
        }
        this.commandString = new StringBuilder().append("\\05").append(this.address).append("00").append(this.payload).toString();
        this.retries = 0;
    }
}
