package com.brinono.cgate.cbus.app.mediatransport;

import unnamed.AddressedCommand;
import unnamed.CBusUnitInfo;

public class CBusMediaTransportSetTrackCommand extends AddressedCommand {

    public CBusMediaTransportSetTrackCommand(CBusUnitInfo a_unitInfo) {
        super(a_unitInfo);
    }

    /**
     * Operation uses width 4 while the index takes one byte, giving five argument bytes;
     * dataLength 6 adds the header.
     */
    public final void buildSetTrackCommand(int p_group, int p_trackIndex, int p_operation) {

        groupAddress = toHex(p_group);

        int headers = buildHeader(false, 4, 5);

        payload = toHex(headers) + toHex(p_trackIndex) + toHex(p_operation, 4);

        message = "\\05" + groupAddress + "00" + payload;

        flags = 0;
        dataLength = 6;

    }

}
