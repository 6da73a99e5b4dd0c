package com.brinono.cgate.cbus.app.mediatransport;

import unnamed.AddressedCommand;
import unnamed.CBusUnitInfo;

public class CBusMediaTransportStatusRequestCommand extends AddressedCommand {

    public CBusMediaTransportStatusRequestCommand(CBusUnitInfo a_unitInfo) {
        super(a_unitInfo);
    }

    /**
     * One argument byte of status control under header code 14, so dataLength is 2.
     */
    public final void buildStatusRequestCommand(int p_group, int p_statusControl) {

        groupAddress = toHex(p_group);

        int headers = buildHeader(false, 14, 1);

        payload = toHex(headers) + toHex(p_statusControl);

        message = "\\05" + groupAddress + "00" + payload;

        flags = 0;
        dataLength = 2;

    }

}
