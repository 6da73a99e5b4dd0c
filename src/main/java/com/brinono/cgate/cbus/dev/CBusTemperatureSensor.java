/*
 * Holds a two-byte reading on top of CBus2Unit; construction only passes through.
 */
package com.brinono.cgate.cbus.dev;

import com.brinono.cgate.cbus.core.CBusNetwork;

/**
 * Temperature sensor unit; the reading is two bytes.
 */
public class CBusTemperatureSensor extends CBus2Unit {
    public int highByte;
    public int lowByte;

    public CBusTemperatureSensor(CBusNetwork network, int address, String unitType, String version, int inputs, int outputs,
            int groups) {
        super(network, address, unitType, version, inputs, outputs, groups);
    }

    /**
     * The short form reaches CBus2Unit with an empty type, null version and zero counts.
     */
    public CBusTemperatureSensor(int address, CBusNetwork network) {
        super(address, network);
    }
}
