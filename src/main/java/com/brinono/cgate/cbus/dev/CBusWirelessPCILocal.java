/*
 * Reuses CBus2PCILocal unchanged, so configure still writes parameters 0x30, 0x42 and 0x21,
 * reading flow control and local SAL from the network's config.
 */
package com.brinono.cgate.cbus.dev;

import com.brinono.cgate.cbus.core.CBusNetwork;

/**
 * The local interface of a wireless network.
 */
public class CBusWirelessPCILocal extends CBus2PCILocal {

    public CBusWirelessPCILocal(CBusNetwork network, int address, String unitType, String version, int inputs, int outputs,
            int groups) {
        super(network, address, unitType, version, inputs, outputs, groups);
    }

    public CBusWirelessPCILocal(int address, CBusNetwork network) {
        super(address, network);
    }
}
