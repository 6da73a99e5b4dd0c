package com.brinono.cgate.cbus.app.mediatransport;

import unnamed.AddressedCommand;
import unnamed.CBusUnitInfo;

public class CBusMediaTransportSetCategoryCommand extends AddressedCommand {

    public CBusMediaTransportSetCategoryCommand(CBusUnitInfo a_unitInfo) {
        super(a_unitInfo);
    }

    /**
     * Two argument bytes, category index then operation; dataLength 3 includes the header byte,
     * matching the 2 passed to buildHeader.
     */
    public final void buildSetCategoryCommand(int p_group, int p_categoryIndex, int p_operation) {

        groupAddress = toHex(p_group);

        int headers = buildHeader(false, 2, 2);

        payload = toHex(headers) + toHex(p_categoryIndex) + toHex(p_operation);

        message = "\\05" + groupAddress + "00" + payload;

        flags = 0;
        dataLength = 3;

    }

}
