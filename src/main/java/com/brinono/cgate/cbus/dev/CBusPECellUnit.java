package com.brinono.cgate.cbus.dev;

import com.brinono.cgate.cbus.core.CBusNetwork;

/**
 * Light-level sensor unit.
 */
public class CBusPECellUnit extends CBus2Unit {
    /** Last raw light level read. */
    public int rawLevel;

    /** Converts a raw reading into lux. */
    public static int convertLevel(int raw) {
        return raw;
    }

    /**
     * The seven-argument form is the one the catalog uses to create this class.
     */
    public CBusPECellUnit(CBusNetwork network, int address, String unitType, String version, int inputs, int outputs,
            int groups) {
        super(network, address, unitType, version, inputs, outputs, groups);
    }

    public CBusPECellUnit(int address, CBusNetwork network) {
        super(address, network);
    }
}
