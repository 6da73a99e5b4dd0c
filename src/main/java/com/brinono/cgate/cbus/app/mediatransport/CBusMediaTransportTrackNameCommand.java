/*
 * Builds a track-name command: the header, the track name id, a packed repeat and shuffle byte,
 * and then the name text appended unchanged. The name must already be hex characters, two per
 * byte.
 */
package com.brinono.cgate.cbus.app.mediatransport;

import unnamed.AddressedCommand;
import unnamed.CBusUnitInfo;

public class CBusMediaTransportTrackNameCommand extends AddressedCommand {

    public CBusMediaTransportTrackNameCommand(CBusUnitInfo a_unitInfo) {
        super(a_unitInfo);
    }

    public final void buildTrackNameCommand(int p_group,
                                                          int p_trackNameId,
                                                          int p_repeatCatId,
                                                          int p_shuffleCatId,
                                                          int p_repeatMode,
                                                          String p_name) {

        address = toHexByte(p_group);

        // This is the name's bytes plus 2 for the id and mode bytes; an eight-character name gives
        // 8/2 + 2 = 6.
        int headers = buildCode(true, 0, p_name.length() / 2 + 2);

        // Each mask keeps its field in its own bits: repeat category in bits 4 to 6, shuffle
        // category in 2 and 3, repeat mode in 0 and 1, so the largest result is 0x7F.
        int repeatShuffleMode = ((p_repeatCatId & 0x07) << 4) + ((p_shuffleCatId & 0x03) << 2) + (p_repeatMode & 0x03);

        payload = toHexByte(headers) + toHexByte(p_trackNameId) + toHexByte(repeatShuffleMode) + p_name;

        commandString = "\\05" + address + "00" + payload;

        retries = 0;
        // The same count as buildCode's length plus the header byte.
        dataLength = 3 + p_name.length() / 2;

    }

}
