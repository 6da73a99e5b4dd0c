package com.brinono.cgate.cbus.dev;

import com.brinono.cgate.cbus.core.CBusBaseNetwork;
import com.brinono.cgate.cbus.core.CBusNetwork;

/**
 * Unit with a text display (labels are held in its memory).
 */
public class CBusEdlt extends CBus2Unit {
    /** The network this unit is on. */
    public final CBusBaseNetwork getParent() {
        // Returns the network field set at construction, typed as the base network.
        return network;
    }

    /**
     * This matches the catalog's seven-argument constructor form.
     */
    public CBusEdlt(CBusNetwork network, int address, String unitType, String version, int inputs, int outputs,
            int groups) {
        super(network, address, unitType, version, inputs, outputs, groups);
    }

    public CBusEdlt(int address, CBusNetwork network) {
        super(address, network);
    }
}
