package com.brinono.cgate.cbus.app.mediatransport;

import unnamed.AddressedCommand;
import unnamed.CBusUnitInfo;

public class CBusMediaTransportSourcePowerCommand extends AddressedCommand {

    public CBusMediaTransportSourcePowerCommand(CBusUnitInfo a_unitInfo) {
        super(a_unitInfo);
    }

    /**
     * Two argument bytes, source id then power code, under header code 12; dataLength 3 includes
     * the header byte.
     */
    public final void buildSourcePowerCommand(int p_group,
                                                                int p_sourceId,
                                                                int p_powerCode) {

        groupAddress = toHex(p_group);

        int headers = buildHeader(false, 12, 2);

        payload = toHex(headers) + toHex(p_sourceId) + toHex(p_powerCode);

        message = "\\05" + groupAddress + "00" + payload;

        flags = 0;
        dataLength = 3;

    }

}
