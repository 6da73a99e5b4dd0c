package com.brinono.cgate.cbus.app.mediatransport;

import unnamed.AddressedCommand;
import unnamed.CBusUnitInfo;

public class CBusMediaTransportStopCommand extends AddressedCommand {

    public CBusMediaTransportStopCommand(CBusUnitInfo a_unitInfo) {
        super(a_unitInfo);
    }

    /**
     * Stop uses header code 0 with one flags byte; dataLength 2 counts header and flags.
     */
    public final void buildStopCommand(int p_group, int p_flags) {

        groupAddress = toHex(p_group);

        int headers = buildHeader(false, 0, 1);

        payload = toHex(headers) + toHex(p_flags);

        message = "\\05" + groupAddress + "00" + payload;

        flags = 0;
        dataLength = 2;

    }

}
