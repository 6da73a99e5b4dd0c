/*
 * Builds a shuffle request for a group: the header, a shuffle category byte and a shuffle mode
 * byte, then the command string from the address and payload.
 */
package com.brinono.cgate.cbus.app.mediatransport;

import unnamed.AddressedCommand;
import unnamed.CBusUnitInfo;

public class CBusMediaTransportShuffleCommand extends AddressedCommand {

    public CBusMediaTransportShuffleCommand(CBusUnitInfo a_unitInfo) {
        super(a_unitInfo);
    }

    public final void buildShuffleCommand(int p_group,
                                                            int p_shuffleCatId,
                                                            int p_shuffleMode) {

        address = toHexByte(p_group);

        // The length argument 2 matches the two bytes after the header; dataLength adds the header
        // to give 3.
        int headers = buildCode(false, 5, 2);

        payload = toHexByte(headers) + toHexByte(p_shuffleCatId) + toHexByte(p_shuffleMode);

        commandString = "\\05" + address + "00" + payload;

        retries = 0;
        dataLength = 3;

    }

}
