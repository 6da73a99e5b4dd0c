/*
 * Extends CBusTemperatureSensor with no new state or behaviour, keeping its highByte and lowByte
 * fields.
 */
package com.brinono.cgate.cbus.dev;

import com.brinono.cgate.cbus.core.CBusNetwork;

/**
 * Temperature sensor unit with a finer reading.
 */
public class CBusTemperatureSensorPro extends CBusTemperatureSensor {

    public CBusTemperatureSensorPro(CBusNetwork network, int address, String unitType, String version, int inputs, int outputs,
            int groups) {
        super(network, address, unitType, version, inputs, outputs, groups);
    }

    /**
     * Ends in CBus2Unit's short form, so channel counts are zero.
     */
    public CBusTemperatureSensorPro(int address, CBusNetwork network) {
        super(address, network);
    }
}
