/*
 * Builds a set-selection request in which the operation goes through toPaddedHex rather than
 * toHexByte, unlike the one-byte fields in the other builders.
 */
package com.brinono.cgate.cbus.app.mediatransport;

import unnamed.AddressedCommand;
import unnamed.CBusUnitInfo;

public class CBusMediaTransportSetSelectionCommand extends AddressedCommand {

    public CBusMediaTransportSetSelectionCommand(CBusUnitInfo a_unitInfo) {
        super(a_unitInfo);
    }

    public final void buildSetSelectionCommand(int p_group,
                                                             int p_selectionIndex,
                                                             int p_operation) {

        address = toHexByte(p_group);

        int headers = buildCode(false, 3, 3);

        // The dataLength of 4, and buildCode's 3, count the padded operation as two bytes after
        // the header and the selection index.
        payload = toHexByte(headers) + toHexByte(p_selectionIndex) + toPaddedHex(p_operation, 2);

        commandString = "\\05" + address + "00" + payload;

        retries = 0;
        dataLength = 4;

    }

}
