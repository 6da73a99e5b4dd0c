/*
 * Builds a stop request: the group as the address byte, a buildCode header, one flags byte, and a
 * dataLength of 2.
 */
package com.brinono.cgate.cbus.app.mediatransport;

import unnamed.AddressedCommand;
import unnamed.CBusUnitInfo;

public class CBusMediaTransportStopCommand extends AddressedCommand {

    public CBusMediaTransportStopCommand(CBusUnitInfo a_unitInfo) {
        super(a_unitInfo);
    }

    public final void buildStopCommand(int p_group, int p_flags) {

        address = toHexByte(p_group);

        int headers = buildCode(false, 0, 1);

        payload = toHexByte(headers) + toHexByte(p_flags);

        // Assembled after the address and payload, which it reads.
        commandString = "\\05" + address + "00" + payload;

        retries = 0;
        dataLength = 2;

    }

}
