package com.brinono.cgate.cbus.dev;

import com.brinono.cgate.cbus.core.CBusNetwork;

/**
 * Dimmer whose memory is reached with the GOC read and write commands.
 */
public class CBusGOCDimmer extends CBus2OutputUnit {
    /** Serialises GOC memory access. */
    public final Object gocLock = new Object();
    /** Whether the dimmer output is on, as last read. */
    public boolean on = false;

    /**
     * Reports the last read flag only; the unit is not queried.
     */
    public boolean isOn() {
        return on;
    }

    /**
     * The catalog builds this class through this seven-argument form.
     */
    public CBusGOCDimmer(CBusNetwork network, int address, String unitType, String version, int inputs, int outputs,
            int groups) {
        super(network, address, unitType, version, inputs, outputs, groups);
    }

    public CBusGOCDimmer(int address, CBusNetwork network) {
        super(address, network);
    }
}
