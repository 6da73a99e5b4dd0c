/*
 * Builds the command string for a play request on one media group: the group becomes the address
 * byte, and the payload is a buildCode header followed by one flags byte.
 */
package com.brinono.cgate.cbus.app.mediatransport;

import unnamed.AddressedCommand;
import unnamed.CBusUnitInfo;

public class CBusMediaTransportPlayCommand extends AddressedCommand {

    public CBusMediaTransportPlayCommand(CBusUnitInfo a_unitInfo) {
        super(a_unitInfo);
    }

    public final void buildPlayCommand(int p_group, int p_flags) {

        address = toHexByte(p_group);

        int headers = buildCode(false, 15, 1);

        payload = toHexByte(headers) + toHexByte(p_flags);

        commandString = "\\05" + address + "00" + payload;

        retries = 0;
        // dataLength counts the header byte plus the flags byte, giving 2.
        dataLength = 2;

    }

}
