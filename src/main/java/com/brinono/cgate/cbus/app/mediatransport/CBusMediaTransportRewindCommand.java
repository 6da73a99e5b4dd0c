package com.brinono.cgate.cbus.app.mediatransport;

import unnamed.AddressedCommand;
import unnamed.CBusUnitInfo;

public class CBusMediaTransportRewindCommand extends AddressedCommand {

    public CBusMediaTransportRewindCommand(CBusUnitInfo a_unitInfo) {
        super(a_unitInfo);
    }

    /**
     * Time is sent as two separate bytes, minutes then seconds, so each value must fit one toHex
     * byte; dataLength 3 counts the header too.
     */
    public final void buildRewindCommand(int p_group, int p_timeMinutes, int p_timeSeconds) {

        groupAddress = toHex(p_group);

        int headers = buildHeader(false, 11, 2);

        payload = toHex(headers) + toHex(p_timeMinutes) + toHex(p_timeSeconds);

        message = "\\05" + groupAddress + "00" + payload;

        flags = 0;
        dataLength = 3;

    }

}
