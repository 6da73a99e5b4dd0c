/*
 * Builds a set-track request with a track index byte and an operation field padded to width 4.
 */
package com.brinono.cgate.cbus.app.mediatransport;

import unnamed.AddressedCommand;
import unnamed.CBusUnitInfo;

public class CBusMediaTransportSetTrackCommand extends AddressedCommand {

    public CBusMediaTransportSetTrackCommand(CBusUnitInfo a_unitInfo) {
        super(a_unitInfo);
    }

    public final void buildSetTrackCommand(int p_group, int p_trackIndex, int p_operation) {

        address = toHexByte(p_group);

        int headers = buildCode(false, 4, 5);

        payload = toHexByte(headers) + toHexByte(p_trackIndex) + toPaddedHex(p_operation, 4);

        commandString = "\\05" + address + "00" + payload;

        retries = 0;
        // This is 1 header byte, 1 index byte and 4 for the padded operation, one above
        // buildCode's 5.
        dataLength = 6;

    }

}
