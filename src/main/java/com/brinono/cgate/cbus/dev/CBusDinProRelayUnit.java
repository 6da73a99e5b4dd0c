package com.brinono.cgate.cbus.dev;

import com.brinono.cgate.cbus.core.CBusNetwork;

/**
 * Relay unit in a DIN rail case.
 */
public class CBusDinProRelayUnit extends CBus2OutputUnit {
    /** Checks the device responds; true by default. */
    protected boolean checkDevice(unnamed.AccessToken token) {
        return true;
    }

    /**
     * The seven-argument form matches the constructor the catalog looks up, so createUnit can
     * build this class.
     */
    public CBusDinProRelayUnit(CBusNetwork network, int address, String unitType, String version, int inputs, int outputs,
            int groups) {
        super(network, address, unitType, version, inputs, outputs, groups);
    }

    public CBusDinProRelayUnit(int address, CBusNetwork network) {
        super(address, network);
    }
}
