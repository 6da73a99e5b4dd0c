/*
 * Builds a selection-name command whose payload ends with the caller's name text appended
 * unchanged. The name must therefore already be hex text, two characters per byte, and both length
 * values are derived from it.
 */
package com.brinono.cgate.cbus.app.mediatransport;

import unnamed.AddressedCommand;
import unnamed.CBusUnitInfo;

public class CBusMediaTransportSelectionNameCommand extends AddressedCommand {

    public CBusMediaTransportSelectionNameCommand(CBusUnitInfo a_unitInfo) {
        super(a_unitInfo);
    }

    public final void buildSelectionNameCommand(int p_group,
                                                              int p_selectionNameId,
                                                              int p_repeatCatId,
                                                              int p_shuffleCatId,
                                                              int p_repeatMode,
                                                              String p_name) {

        address = toHexByte(p_group);

        // The length argument is the name's byte count plus 2 for the id and mode bytes: a
        // six-character name gives 6/2 + 2 = 5, and an odd length is rounded down by the integer
        // division.
        int headers = buildCode(true, 1, p_name.length() / 2 + 2);

        // Packs the repeat category into bits 4 to 6, the shuffle category into bits 2 and 3, and
        // the repeat mode into bits 0 and 1; for 2, 1 and 3 this gives 32 + 4 + 3 = 39 (0x27), and
        // the masks keep any value at or below 0x7F.
        int repeatShuffleMode = ((p_repeatCatId & 0x07) << 4) + ((p_shuffleCatId & 0x03) << 2) + (p_repeatMode & 0x03);

        payload = toHexByte(headers) + toHexByte(p_selectionNameId) + toHexByte(repeatShuffleMode) + p_name;

        commandString = "\\05" + address + "00" + payload;

        retries = 0;
        // This adds the header byte to buildCode's length, so a six-character name gives 6.
        dataLength = 3 + p_name.length() / 2;

    }

}
