/*
 * Builds a set-category request for a group, with the category index and the operation written as
 * one byte each after the header.
 */
package com.brinono.cgate.cbus.app.mediatransport;

import unnamed.AddressedCommand;
import unnamed.CBusUnitInfo;

public class CBusMediaTransportSetCategoryCommand extends AddressedCommand {

    public CBusMediaTransportSetCategoryCommand(CBusUnitInfo a_unitInfo) {
        super(a_unitInfo);
    }

    public final void buildSetCategoryCommand(int p_group, int p_categoryIndex, int p_operation) {

        address = toHexByte(p_group);

        int headers = buildCode(false, 2, 2);

        payload = toHexByte(headers) + toHexByte(p_categoryIndex) + toHexByte(p_operation);

        commandString = "\\05" + address + "00" + payload;

        retries = 0;
        // The header plus two data bytes, kept one above buildCode's third argument.
        dataLength = 3;

    }

}
