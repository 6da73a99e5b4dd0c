/*
 * Builds a total-tracks message for a group: the header, a category id byte, and then the track
 * count padded to width 4.
 */
package com.brinono.cgate.cbus.app.mediatransport;

import unnamed.AddressedCommand;
import unnamed.CBusUnitInfo;

public class CBusMediaTransportTotalTracksCommand extends AddressedCommand {

    public CBusMediaTransportTotalTracksCommand(CBusUnitInfo a_unitInfo) {
        super(a_unitInfo);
    }

    public final void buildTotalTracksCommand(int p_group,
                                                                int p_categoryId,
                                                                int p_totalTracks) {

        address = toHexByte(p_group);

        int headers = buildCode(false, 13, 5);

        // The dataLength of 6 counts the padded total as four bytes after the header and category
        // id, one above buildCode's 5.
        payload = toHexByte(headers) + toHexByte(p_categoryId) + toPaddedHex(p_totalTracks, 4);

        commandString = "\\05" + address + "00" + payload;

        retries = 0;
        dataLength = 6;

    }

}
