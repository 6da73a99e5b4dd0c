package com.brinono.cgate.cbus.dev;

import com.brinono.cgate.cbus.core.CBusNetwork;

/**
 * First-generation output unit: one terminal per output.
 */
public class CBusOutputUnit extends CBusBaseUnit {
    /** One terminal per output. */
    CBusTerminal[] terminals = new CBusTerminal[16];

    /** Returns the terminal at index (from 0), or null. */
    public final CBusTerminal getTerminal(int index) {
        // The index must be below both 16 and outputCount. Terminals are created on first request
        // and reused after that.
        if (index < 0 || index >= terminals.length || index >= outputCount) {
            return null;
        }
        if (terminals[index] == null) {
            terminals[index] = new CBusTerminal(this, index);
        }
        return terminals[index];
    }

    public CBusOutputUnit(CBusNetwork network, int address, String unitType, String version, int inputs, int outputs,
            int groups) {
        super(network, address, unitType, version, inputs, outputs, groups);
    }

    public CBusOutputUnit(int address, CBusNetwork network) {
        super(address, network);
    }
}
