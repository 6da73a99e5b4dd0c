package com.brinono.cgate.cbus.app.mediatransport;

import unnamed.AddressedCommand;
import unnamed.CBusUnitInfo;

public class CBusMediaTransportShuffleCommand extends AddressedCommand {

    public CBusMediaTransportShuffleCommand(CBusUnitInfo a_unitInfo) {
        super(a_unitInfo);
    }

    /**
     * Same layout as repeat: category id then mode, two argument bytes, header code 5; dataLength
     * 3 counts the header.
     */
    public final void buildShuffleCommand(int p_group,
                                                            int p_shuffleCatId,
                                                            int p_shuffleMode) {

        groupAddress = toHex(p_group);

        int headers = buildHeader(false, 5, 2);

        payload = toHex(headers) + toHex(p_shuffleCatId) + toHex(p_shuffleMode);

        message = "\\05" + groupAddress + "00" + payload;

        flags = 0;
        dataLength = 3;

    }

}
