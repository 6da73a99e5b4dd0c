/*
 * Adds nothing to CBusBaseUnit: both constructors pass their arguments straight through, so the
 * level settings still get at least 16 slots when groups is 0.
 */
package com.brinono.cgate.cbus.dev;

import com.brinono.cgate.cbus.core.CBusNetwork;

/**
 * First-generation input unit (key units).
 */
public class CBusInputUnit extends CBusBaseUnit {

    public CBusInputUnit(CBusNetwork network, int address, String unitType, String version, int inputs, int outputs,
            int groups) {
        super(network, address, unitType, version, inputs, outputs, groups);
    }

    public CBusInputUnit(int address, CBusNetwork network) {
        super(address, network);
    }
}
