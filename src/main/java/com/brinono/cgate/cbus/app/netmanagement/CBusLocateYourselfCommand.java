/*
 * Builds the outgoing frame for a locate request to a given unit address, either by application
 * and unit number or by manufacturer and serial number. Each builder fills address, payload,
 * commandString, retries and dataLength, and the caller sends the command afterwards.
 */
package com.brinono.cgate.cbus.app.netmanagement;

import unnamed.AddressedCommand;
import unnamed.CBusUnitInfo;
import unnamed.SerialNumber;

public class CBusLocateYourselfCommand extends AddressedCommand {
    public CBusLocateYourselfCommand(CBusUnitInfo unitInfo) {
        super(unitInfo);
    }

    /**
     * Example: app 255, unit 5 and state 1 give a payload of "13" followed by toHexByte of 255, 5
     * and 1. dataLength 4 counts those four bytes.
     */
    public final void locateByAppUnit(int unitAddress, int appAddress, int unitNumber, int state) {
        this.address = toHexByte(unitAddress);
        StringBuilder tempBuf;
        tempBuf = new StringBuilder();
        tempBuf.append("13");
        tempBuf.append(toHexByte(appAddress));
        tempBuf.append(toHexByte(unitNumber));
        tempBuf.append(toHexByte(state));
        this.payload = tempBuf.toString();
        this.commandString = new StringBuilder().append("\\05").append(this.address).append("00").append(this.payload).toString();
        this.retries = 0;
        this.dataLength = 4;
    }

    /**
     * dataLength 7 counts the leading byte, the manufacturer, the state and four bytes of serial
     * number. That matches the eight hex characters the network application reads back from a "16"
     * frame.
     */
    public final void locateBySerial(int unitAddress, int manufacturer, SerialNumber serialNumber, int state) {
        this.address = toHexByte(unitAddress);
        StringBuilder tempBuf;
        tempBuf = new StringBuilder();
        tempBuf.append("16");
        tempBuf.append(toHexByte(manufacturer));
        tempBuf.append(serialNumber.toHexString());
        tempBuf.append(toHexByte(state));
        this.payload = tempBuf.toString();
        this.commandString = new StringBuilder().append("\\05").append(this.address).append("00").append(this.payload).toString();
        this.retries = 0;
        this.dataLength = 7;
    }
}
