package com.brinono.cgate.cbus.app.mediatransport;

import unnamed.AddressedCommand;
import unnamed.CBusUnitInfo;

public class CBusMediaTransportSetSelectionCommand extends AddressedCommand {

    public CBusMediaTransportSetSelectionCommand(CBusUnitInfo a_unitInfo) {
        super(a_unitInfo);
    }

    /**
     * Operation is written with width 2, unlike the index, so the argument count is 3 bytes and
     * dataLength is 4 with the header.
     */
    public final void buildSetSelectionCommand(int p_group,
                                                             int p_selectionIndex,
                                                             int p_operation) {

        groupAddress = toHex(p_group);

        int headers = buildHeader(false, 3, 3);

        payload = toHex(headers) + toHex(p_selectionIndex) + toHex(p_operation, 2);

        message = "\\05" + groupAddress + "00" + payload;

        flags = 0;
        dataLength = 4;

    }

}
