/*
 * Builds a source power request for a group, carrying a source id byte and a power code byte after
 * the buildCode header.
 */
package com.brinono.cgate.cbus.app.mediatransport;

import unnamed.AddressedCommand;
import unnamed.CBusUnitInfo;

public class CBusMediaTransportSourcePowerCommand extends AddressedCommand {

    public CBusMediaTransportSourcePowerCommand(CBusUnitInfo a_unitInfo) {
        super(a_unitInfo);
    }

    public final void buildSourcePowerCommand(int p_group,
                                                                int p_sourceId,
                                                                int p_powerCode) {

        address = toHexByte(p_group);

        int headers = buildCode(false, 12, 2);

        // Each value is written with toHexByte, so each takes one byte of the dataLength of 3,
        // along with the header.
        payload = toHexByte(headers) + toHexByte(p_sourceId) + toHexByte(p_powerCode);

        // Built last because it joins the address and payload set above.
        commandString = "\\05" + address + "00" + payload;

        retries = 0;
        dataLength = 3;

    }

}
