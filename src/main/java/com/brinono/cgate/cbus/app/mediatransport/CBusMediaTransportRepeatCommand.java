package com.brinono.cgate.cbus.app.mediatransport;

import unnamed.AddressedCommand;
import unnamed.CBusUnitInfo;

public class CBusMediaTransportRepeatCommand extends AddressedCommand {

    public CBusMediaTransportRepeatCommand(CBusUnitInfo a_unitInfo) {
        super(a_unitInfo);
    }

    /**
     * Repeat carries two argument bytes after the header, category id then mode, which is why
     * buildHeader gets 2 and dataLength is 3 (header included).
     */
    public final void buildRepeatCommand(int p_group,
                                                           int p_repeatCatId,
                                                           int p_repeatMode) {

        groupAddress = toHex(p_group);

        int headers = buildHeader(false, 6, 2);

        payload = toHex(headers) + toHex(p_repeatCatId) + toHex(p_repeatMode);

        message = "\\05" + groupAddress + "00" + payload;

        flags = 0;
        dataLength = 3;

    }

}
