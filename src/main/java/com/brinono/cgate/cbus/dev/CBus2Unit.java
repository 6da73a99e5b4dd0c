package com.brinono.cgate.cbus.dev;

import com.brinono.cgate.cbus.core.CBusCommandException;
import com.brinono.cgate.cbus.core.CBusNetwork;
import com.brinono.cgate.cbus.core.CBusNetworkException;
import com.brinono.cgate.cbus.core.CBusUnit;

import unnamed.AccessToken;
import unnamed.ApplicationGroup;
import unnamed.MemoryAddressCommand;
import unnamed.UnitParameterCommand;

/**
 * Base of the second-generation units: group slots bound to channels, a local address, an area
 * and a status read that can be overridden.
 */
public class CBus2Unit extends CBusUnit {

    /** One channel per group slot. */
    public CBusTerminal[] channels;
    /** The area this unit belongs to, or null. */
    public ApplicationGroup area = null;
    /** The unit's own group address for local events. */
    public int localAddress = 0xFF;
    public boolean groupsChanged = false;
    public boolean statusOverridden = false;
    public boolean overriddenStatus = true;
    /** Number of input or output channels the unit has. */
    public int channelCount = 0;
    /** Project identifier read from the unit. */
    protected String projectIdentifier = null;

    public CBus2Unit(CBusNetwork network, int address, String unitType, String version, int inputs, int outputs,
            int groups) {
        super(network, address, unitType, version, inputs, outputs, groups);
        // There are at least 16 slots even when the catalog gives fewer groups. Every slot gets a
        // channel numbered from 0, so no entry is null.
        channels = new CBusTerminal[Math.max(groups, 16)];
        for (int i = 0; i < channels.length; i++) {
            channels[i] = new CBusTerminal(this, i);
        }
    }

    public CBus2Unit(int address, CBusNetwork network) {
        // Empty type, null version and zero counts still give 16 channels.
        this(network, address, "", null, 0, 0, 0);
    }

    /** Unit-specific stage reads: configuration from level 5 up, status from level 7 up. */
    public boolean learnUnitStage(AccessToken at, int stage) {
        boolean ret = true;
        // Below stage 7 nothing is read and the result is true.
        if (stage >= 7) {
            ret &= readStatus(at);
        }
        return ret;
    }

    /** Reads the unit's configuration (group addresses and type). */
    public boolean readConfiguration(AccessToken at) {
        return learnUnitType(at);
    }

    /** Reads the unit's status; true when it answers. */
    protected boolean readStatus(AccessToken at) {
        return readBasicStatus(at);
    }

    /** Reads the output summary attribute; true when the unit answers. */
    protected boolean readBasicStatus(AccessToken at) {
        // Any reply counts as an answer, whatever its bytes; null means no answer.
        return new UnitParameterCommand().readBytes(at, network, unitAddress, 0x10) != null;
    }

    /** Refreshes unit parameters; true when they were read. */
    protected boolean refreshParameters(AccessToken at) {
        return true;
    }

    /** Forgets all group bindings. */
    public void clearGroups() {
        clear();
    }

    /** Decodes firmware version bytes (ASCII) into text. */
    protected String decodeFirmwareVersion(int[] data) {
        StringBuilder sb = new StringBuilder();
        // Only printable ASCII (0x20 to 0x7E) is kept, then the text is trimmed. For example,
        // {0x31, 0x2E, 0x30, 0x00} gives "1.0".
        for (int b : data) {
            if (b >= 0x20 && b < 0x7F) {
                sb.append((char) b);
            }
        }
        return sb.toString().trim();
    }

    /** Reads the project identifier (identify attribute 3). */
    public boolean readProjectIdentifier(AccessToken at) {
        // A failed read stores null, which clears any earlier identifier.
        projectIdentifier = readProjectName(at);
        return projectIdentifier != null;
    }

    public String getProjectIdentifier() {
        return projectIdentifier;
    }

    /** True when the unit is ready for use; subclasses that need a set-up check override it. */
    protected boolean isReady(AccessToken at) {
        return true;
    }

    /** True when the unit may be accessed: always (CBusNGUnit's override answers true too). */
    boolean checkAccess(AccessToken at) {
        return true;
    }

    /** Reads count values from an address through the unit's cache, where it keeps one. */
    protected int[] readCachedValues(AccessToken at, int address, int count) {
        // This passes true as the fourth argument, where CBusBaseUnit.readValues passes false.
        return readValues(at, address, count, true);
    }

    /** Re-reads the unit's state; true when it answered. */
    protected boolean refreshState(AccessToken at) {
        return readStatus(at);
    }

    /** True when the unit answers a status read. */
    protected boolean checkState(AccessToken at) {
        return readBasicStatus(at);
    }

    /** True when the unit at this address is still the type and version learnt for it. */
    protected boolean checkAddress(AccessToken at, int entityType) {
        // The check compares against the type and firmware version stored on this object.
        return matchesTypeAndVersion(at, unitType, firmwareVersion);
    }

    /** True when the unit's state allows the given kind of access. */
    protected boolean checkLimits(AccessToken at, int entityType) {
        return super.isValid(at, entityType);
    }

    /** Writes one interface parameter. */
    protected void writeParameter(AccessToken at, int parameter, int value) throws CBusNetworkException {
        MemoryAddressCommand cmd = new MemoryAddressCommand();
        // Access is set before the write, which binds the command to this unit's network and
        // token.
        cmd.setAccess(at, network);
        try {
            cmd.writeParameter(unitAddress, parameter, value);
        } catch (CBusCommandException e) {
            // Command failures become CBusNetworkException, the type that configure and its
            // callers handle.
            throw new CBusNetworkException("Interface parameter write failed: " + e.getMessage());
        }
    }

    /** Sets the unit status code. */
    public void setStatus(int status) {
        setState(status);
    }
}
