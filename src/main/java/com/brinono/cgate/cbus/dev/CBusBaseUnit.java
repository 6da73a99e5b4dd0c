package com.brinono.cgate.cbus.dev;

import com.brinono.cgate.cbus.core.CBusBaseNetwork;
import com.brinono.cgate.cbus.core.CBusNetwork;
import com.brinono.cgate.cbus.core.CBusUnit;

import unnamed.AccessToken;
import unnamed.CBusUnitInfo;
import unnamed.IntParameter;

/**
 * Base of the first-generation units: per-slot level settings, an area master and the network
 * address used for its own events.
 */
public class CBusBaseUnit extends CBusUnit {

    /**
     * Set by notifyChanged and never cleared in this class.
     */
    public boolean changed = false;
    /** The area unit this unit belongs to, or null. */
    public CBusUnit master = null;
    /** The network (area) address of this unit's own events. */
    public int networkAddress = 0xFF;
    /** Level setting per group slot. */
    public IntParameter[] settings;
    /** Application addresses of this unit. */
    public int[] addresses;

    public CBusBaseUnit(CBusNetwork network, int address, String unitType, String version, int inputs, int outputs,
            int groups) {
        super(network, address, unitType, version, inputs, outputs, groups);
        // addresses is the same array object as applications, so changes through either show in
        // both.
        addresses = applications;
        // There are at least 16 slots, named Level1 upward, one-based.
        settings = new IntParameter[Math.max(groups, 16)];
        for (int i = 0; i < settings.length; i++) {
            settings[i] = new IntParameter("Level" + (i + 1), "Level of group slot " + (i + 1), 2, 8, null, 0, 0, 255);
        }
    }

    public CBusBaseUnit(int address, CBusNetwork network) {
        this(network, address, "", null, 0, 0, 0);
    }

    /** Binds this unit to a network (bridges take the far network). */
    public void attachNetwork(CBusBaseNetwork net) {
        this.network = net;
    }

    /** Reads the unit identity (type and serial). */
    public boolean learnIdentity(AccessToken at) {
        return learnUnitType(at);
    }

    /** Stage reads of the first-generation units: group addresses from level 5 up. */
    public boolean learnLegacyStage(AccessToken at, int stage) {
        // Below stage 5 nothing is read and the result is true.
        if (stage >= 5) {
            return validate(at);
        }
        return true;
    }

    public boolean checkArea(AccessToken at) {
        return true;
    }

    public boolean checkState(AccessToken at) {
        // The version read is always tried first. The check still passes if an earlier read left a
        // version.
        return readFirmwareVersion(at) || firmwareVersion != null;
    }

    public void notifyChanged() {
        changed = true;
        markConfigChanged();
    }

    public int[] readValues(AccessToken at, int address, int count) {
        // This passes false as the fourth argument, where CBus2Unit.readCachedValues passes true.
        return readValues(at, address, count, false);
    }

    public boolean readLevels(AccessToken at) {
        return true;
    }

    public boolean validate(AccessToken at) {
        return true;
    }

    public void onEvent(int type, int group, int level, CBusUnitInfo info) {
    }
}
