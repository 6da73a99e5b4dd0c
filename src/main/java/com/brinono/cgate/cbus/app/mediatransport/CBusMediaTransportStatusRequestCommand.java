/*
 * Builds a status request for a group, with one status-control byte after the header.
 */
package com.brinono.cgate.cbus.app.mediatransport;

import unnamed.AddressedCommand;
import unnamed.CBusUnitInfo;

public class CBusMediaTransportStatusRequestCommand extends AddressedCommand {

    public CBusMediaTransportStatusRequestCommand(CBusUnitInfo a_unitInfo) {
        super(a_unitInfo);
    }

    public final void buildStatusRequestCommand(int p_group, int p_statusControl) {

        address = toHexByte(p_group);

        int headers = buildCode(false, 14, 1);

        payload = toHexByte(headers) + toHexByte(p_statusControl);

        commandString = "\\05" + address + "00" + payload;

        retries = 0;
        // This counts the header plus the single status-control byte.
        dataLength = 2;

    }

}
