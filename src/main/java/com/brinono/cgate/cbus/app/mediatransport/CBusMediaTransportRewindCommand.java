/*
 * Builds a rewind request for one group whose payload carries a header, then minutes and then
 * seconds as one hex byte each.
 */
package com.brinono.cgate.cbus.app.mediatransport;

import unnamed.AddressedCommand;
import unnamed.CBusUnitInfo;

public class CBusMediaTransportRewindCommand extends AddressedCommand {

    public CBusMediaTransportRewindCommand(CBusUnitInfo a_unitInfo) {
        super(a_unitInfo);
    }

    public final void buildRewindCommand(int p_group, int p_timeMinutes, int p_timeSeconds) {

        address = toHexByte(p_group);

        int headers = buildCode(false, 11, 2);

        payload = toHexByte(headers) + toHexByte(p_timeMinutes) + toHexByte(p_timeSeconds);

        // The address and payload must already be set, because this string is joined from them.
        commandString = "\\05" + address + "00" + payload;

        retries = 0;
        dataLength = 3;

    }

}
