/*
 * Fills in the inherited address, payload and command string for a repeat request on one media
 * group. A repeat category byte and a repeat mode byte follow the buildCode header.
 */
package com.brinono.cgate.cbus.app.mediatransport;

import unnamed.AddressedCommand;
import unnamed.CBusUnitInfo;

public class CBusMediaTransportRepeatCommand extends AddressedCommand {

    public CBusMediaTransportRepeatCommand(CBusUnitInfo a_unitInfo) {
        super(a_unitInfo);
    }

    public final void buildRepeatCommand(int p_group,
                                                           int p_repeatCatId,
                                                           int p_repeatMode) {

        address = toHexByte(p_group);

        // The third argument, 2, matches the two data bytes that follow the header in the payload.
        int headers = buildCode(false, 6, 2);

        payload = toHexByte(headers) + toHexByte(p_repeatCatId) + toHexByte(p_repeatMode);

        commandString = "\\05" + address + "00" + payload;

        retries = 0;
        // This is the header byte plus the two data bytes, one more than buildCode's third
        // argument.
        dataLength = 3;

    }

}
