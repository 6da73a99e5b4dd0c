package com.brinono.cgate.cbus.app.mediatransport;

import unnamed.AddressedCommand;
import unnamed.CBusUnitInfo;

public class CBusMediaTransportTotalTracksCommand extends AddressedCommand {

    public CBusMediaTransportTotalTracksCommand(CBusUnitInfo a_unitInfo) {
        super(a_unitInfo);
    }

    /**
     * Total tracks is written with width 4 after a one-byte category id, giving five argument
     * bytes and dataLength 6.
     */
    public final void buildTotalTracksCommand(int p_group,
                                                                int p_categoryId,
                                                                int p_totalTracks) {

        groupAddress = toHex(p_group);

        int headers = buildHeader(false, 13, 5);

        payload = toHex(headers) + toHex(p_categoryId) + toHex(p_totalTracks, 4);

        message = "\\05" + groupAddress + "00" + payload;

        flags = 0;
        dataLength = 6;

    }

}
