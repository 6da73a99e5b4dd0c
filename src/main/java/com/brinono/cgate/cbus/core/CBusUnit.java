package com.brinono.cgate.cbus.core;

import com.brinono.cgate.sys.AddressSyntaxException;
import com.brinono.cgate.sys.DoesNotExistException;
import com.brinono.cgate.sys.SysEvent;

import java.util.Enumeration;

import unnamed.AccessToken;
import unnamed.CBusUnit2;
import unnamed.CBusUnitInfo;
import unnamed.EntityList;
import unnamed.HexUtil;
import unnamed.ProgramBlockData;
import unnamed.ProgramBlockList;
import unnamed.UnitCommand;
import unnamed.UnitParameterCommand;

/**
 * A physical unit on a bus network: its catalog identity (type, firmware version, catalog number,
 * serial), its channel counts and group addresses, and the reads that learn them from the unit.
 * Concrete units are built from the unit catalog through the constructor
 * (network, address, type, version, inputs, outputs, groups).
 */
public abstract class CBusUnit extends CBusUnit2 {

    /** Identify attribute holding the unit type. */
    static final int ATTR_TYPE = 1;
    /** Identify attribute holding the firmware version. */
    static final int ATTR_VERSION = 2;
    /** Identify attribute holding the output summary. */
    static final int ATTR_SUMMARY = 0x10;
    /** Identify attribute holding the project name. */
    static final int ATTR_PROJECT = 3;
    /** Parameter the project name is written to; identify attribute 3 reads it back. */
    static final int PARAM_PROJECT = 0xF8;

    public String unitType = "";
    public String firmwareVersion = null;
    public String catalogNumber = null;
    public String description = "";
    public int[] serialNumber = null;
    public String projectName = null;
    public String errorText = "";
    public String firmwareVersion2 = null;
    public String patchVersion = null;
    /** The bus voltage the unit last reported, as text; empty until read. */
    public String voltage = "";
    public int inputCount;
    public int outputCount;
    public int groupCount;
    public int[] groupAddresses = new int[0];
    /** The unit's two application addresses; 0xFF marks an unused one. */
    public int[] applications = new int[] { 0x38, 0xFF };
    public boolean forceUpdate = false;
    /** Set when learnt configuration differs from what was held before. */
    public boolean configChanged = false;
    public ProgramBlockList programBlocks = new ProgramBlockList();

    /**
     * Creates a unit of a catalog type.
     */
    public CBusUnit(CBusNetwork network, int address, String unitType, String version, int inputs, int outputs,
            int groups) {
        super(address, network);
        // units sit below the network's "p" level: //PROJECT/254/p/12
        signature.setNumber(address, network, true);
        // Null becomes empty, so equalsIgnoreCase calls never see null and learnUnitType treats
        // the type as unknown.
        this.unitType = (unitType == null) ? "" : unitType;
        this.firmwareVersion = version;
        this.inputCount = inputs;
        this.outputCount = outputs;
        this.groupCount = groups;
        this.groupAddresses = new int[groups];
        // 0xFF marks an unused group slot; getGroupList skips such slots.
        for (int i = 0; i < groups; i++) {
            this.groupAddresses[i] = 0xFF;
        }
        if (network != null) {
            // The first application comes from the network's default and the second stays unused.
            // With no network the field keeps 0x38, 0xFF.
            this.applications = new int[] { network.defaultApplication, 0xFF };
        }
    }

    /**
     * Creates a unit whose type is not known yet.
     */
    public CBusUnit(int address, CBusNetwork network) {
        // The empty type makes learnUnitType adopt whatever type the unit reports.
        this(network, address, "", null, 0, 0, 0);
    }

    /*--- identity ---*/

    public String getUnitType() {
        return unitType;
    }

    public String getVersion() {
        return firmwareVersion;
    }

    public String getFirmwareVersion() {
        return firmwareVersion;
    }

    public void setFirmwareVersion(String version) {
        // Null is ignored, and an equal value leaves configChanged alone.
        if (version != null && !version.equals(firmwareVersion)) {
            firmwareVersion = version;
            markConfigChanged();
        }
    }

    public String getFirmwareVersion2() {
        return firmwareVersion2;
    }

    public String getPatchVersion() {
        return patchVersion;
    }

    public String getUnitName() {
        return getName();
    }

    public String getVoltage() {
        return voltage;
    }

    public String getCatalogNumber() {
        return catalogNumber;
    }

    public void setCatalogNumber(String number) {
        catalogNumber = number;
    }

    public int[] getSerialNumber() {
        return serialNumber;
    }

    public void setSerialNumber(int[] serial) {
        serialNumber = serial;
    }

    /** The serial number as hex text, or null when unknown. */
    public String getSerial() {
        if (serialNumber == null) {
            return null;
        }
        StringBuilder sb = new StringBuilder();
        for (int b : serialNumber) {
            sb.append(HexUtil.toHexByte(b));
        }
        return sb.toString();
    }

    public String getDescription() {
        return description;
    }

    /** The network the unit itself is on (a bridge's getNetwork gives its far side instead). */
    public CBusBaseNetwork getParentNetwork() {
        return network;
    }

    public final int getAddress() {
        return unitAddress;
    }

    /** Moves the unit to another address (after a readdress on the bus). */
    public void setAddress(int address) {
        // Addresses outside 0..255 are ignored without notice, and configChanged stays as it was.
        if (address >= 0 && address <= 255) {
            unitAddress = address;
            markConfigChanged();
        }
    }

    public int[] getApplications() {
        return applications;
    }

    public int[] getGroups() {
        return groupAddresses;
    }

    public Enumeration<ProgramBlockData> getProgramBlocks() {
        return programBlocks.elements();
    }

    public void setProgramBlocks(ProgramBlockList blocks) {
        programBlocks = (blocks == null) ? new ProgramBlockList() : blocks;
    }

    /** True when the catalog lists this unit type as a bus burden. */
    public boolean getBurden() {
        unnamed.UnitCatalog c = CBusUnitSpecification.getUnitCatalog();
        // A missing catalog or list gives false.
        return c != null && c.burdenUnitTypes != null && c.burdenUnitTypes.contains(unitType);
    }

    /** True when the catalog lists this unit type as a clock source. */
    public boolean hasClock() {
        unnamed.UnitCatalog c = CBusUnitSpecification.getUnitCatalog();
        return c != null && c.clockUnitTypes != null && c.clockUnitTypes.contains(unitType);
    }

    public String getProjectName() {
        return projectName;
    }

    /**
     * Reads the project name held in the unit (identify attribute 3): six bytes holding eight
     * six-bit characters, first character most significant, as set_project_identify writes them.
     */
    public String readProjectName(AccessToken at) {
        int[] data = new UnitParameterCommand().readBytes(at, network, unitAddress, ATTR_PROJECT);
        // If the read fails or returns fewer than six bytes, the previous projectName is kept and
        // returned.
        if (data != null && data.length >= 6) {
            long bits = 0;
            for (int i = 0; i < 6; i++) {
                // The six bytes are packed high byte first into 48 bits, which hold eight 6-bit
                // codes.
                bits = (bits << 8) | (data[i] & 0xFF);
            }
            StringBuilder sb = new StringBuilder();
            // i = 7 takes bits 47..42, the first character.
            for (int i = 7; i >= 0; i--) {
                int c = (int) ((bits >> (6 * i)) & 0x3F);
                // Code 30 is a space, so '?' (30 + 33) cannot appear. Other codes are offset by
                // 33: 0 gives '!' and 32 gives 'A'.
                sb.append(c == 30 ? ' ' : (char) (c + 33));
            }
            // Trailing and leading spaces are trimmed, so a short name comes back without padding.
            projectName = sb.toString().trim();
        }
        return projectName;
    }

    /** Writes the project name, compressed to six bytes, into the unit. */
    public void setProjectName(AccessToken at, byte[] name) throws CBusNetworkException {
        int[] data = new int[name.length];
        for (int i = 0; i < name.length; i++) {
            // Bytes are widened to 0..255 without sign extension.
            data[i] = name[i] & 0xFF;
        }
        UnitCommand write = new UnitCommand();
        write.bind(at, network);
        try {
            write.store(unitAddress, PARAM_PROJECT, 0, data);
        } catch (CBusCommandException e) {
            // A failed store leaves projectName unchanged.
            throw new CBusNetworkException("Project name not stored in unit " + unitAddress + ": " + e.getMessage());
        }
        // Reading back makes projectName reflect what the unit holds. If the read fails, the old
        // value stays.
        readProjectName(at);
    }

    public AccessToken getAccessToken() {
        // Null when the unit has no network.
        return (network == null) ? null : network.getNetworkCommand();
    }

    /*--- state ---*/

    public boolean setState(AccessToken at, int state) {
        return setState(state);
    }

    /** Marks the unit as not known to be in step with the bus. */
    public void invalidate() {
        // State 0 also makes isValid return false.
        setState(0);
    }

    public void clearFlags() {
        configChanged = false;
        forceUpdate = false;
    }

    public void markConfigChanged() {
        configChanged = true;
    }

    public void dumpDebug() {
        SysEvent.log(SysEvent.debugLevel, SysEvent.debugCode, signature, "unit " + unitAddress + " type=" + unitType
                + " version=" + firmwareVersion + " catalog=" + catalogNumber + " serial=" + getSerial()
                + " state=" + getStateName() + " groups=" + getGroupList());
    }

    /** Learns the unit again from the network at full level. */
    public void updateFromNetwork(AccessToken at) {
        syncToLevel(at, 9);
    }

    /**
     * Brings the unit in step with the bus to the given level (0 does nothing, higher levels learn
     * more); sets state 3 on success, 4 on failure.
     */
    public boolean syncToLevel(AccessToken at, int level) {
        // Level 0 or below returns true and leaves the state untouched.
        if (level <= 0) {
            return true;
        }
        boolean ok;
        try {
            ok = learn(at, level);
        } catch (RuntimeException ex) {
            errorText = ex.toString();
            ok = false;
        }
        setState(ok ? 3 : 4);
        return ok;
    }

    /** True when the unit identifies as the given type and its version equals the given one. */
    public boolean matchesTypeAndVersion(AccessToken at, String type, String version) {
        if (!learnUnitType(at)) {
            return false;
        }
        readFirmwareVersion(at);
        // A null version matches any version. The result of the version read is not checked, so an
        // old firmwareVersion may be compared.
        return unitType.equalsIgnoreCase(type)
                && (version == null || (firmwareVersion != null && firmwareVersion.trim().equalsIgnoreCase(version.trim())));
    }

    /*--- learning ---*/

    /** Learns the unit: type, then the stage reads, then the final stage. */
    public boolean learn(AccessToken at, int stage) {
        boolean ret = true;
        // &= does not short-circuit, so every stage runs even after a failure.
        ret &= learnUnitType(at);
        ret &= learnStage(at, stage);
        ret &= learnFinalStage(at, stage);
        return ret;
    }

    /** Reads the type the unit identifies as; false when it does not answer or differs. */
    public boolean learnUnitType(AccessToken at) {
        String type = new UnitParameterCommand().getIdentifier(at, network, unitAddress);
        if (type == null) {
            return false;
        }
        // The first reply adopts the type and flags a change. A later, different reply fails and
        // leaves unitType as it was.
        if (unitType == null || unitType.length() == 0) {
            unitType = type;
            markConfigChanged();
            return true;
        }
        if (!unitType.equalsIgnoreCase(type)) {
            errorText = "Unit type mismatch: expected " + unitType + ", unit reports " + type;
            return false;
        }
        return true;
    }

    /** Stage reads common to all units: the firmware version from level 5 up. */
    public boolean learnStage(AccessToken at, int stage) {
        // Levels 5 and 9 are the thresholds. syncToLevel(at, 9), used by updateFromNetwork and
        // runMethod, reads both.
        if (stage >= 5) {
            return readFirmwareVersion(at);
        }
        return true;
    }

    /** Final stage: group levels from level 9 up. */
    public boolean learnFinalStage(AccessToken at, int stage) {
        if (stage >= 9) {
            return readGroupLevels(at);
        }
        return true;
    }

    /** Reads the unit's group levels; units without levels read nothing. */
    public boolean readGroupLevels(AccessToken at) {
        // Subclasses with group levels override this.
        return true;
    }

    /** Reads the firmware version the unit reports. */
    public boolean readFirmwareVersion(AccessToken at) {
        String v = new UnitParameterCommand().getVersion(at, network, unitAddress);
        if (v == null) {
            return false;
        }
        setFirmwareVersion(v);
        return true;
    }

    /** Reads count parameter bytes from a parameter address; null on failure. */
    public int[] readParameters(AccessToken at, int address, int count) {
        return readValues(at, address, count, false);
    }

    /** Reads count memory values from an address; null on failure. */
    public int[] readValues(AccessToken at, int address, int count, boolean cached) {
        unnamed.MemoryReadCommand cmd = new unnamed.MemoryReadCommand();
        cmd.token = at;
        cmd.setNetwork(network);
        try {
            cmd.sendRead(unitAddress, address, count);
        } catch (CBusCommandException e) {
            return null;
        }
        return cmd.getData(address, count);
    }

    /** Reads one identify attribute (the first lookup). */
    public boolean readFirstLookup(AccessToken at) {
        return readIdentify(at, 5);
    }

    /** Reads the second identify attribute lookup. */
    public boolean readSecondLookup(AccessToken at) {
        return readIdentify(at, 6);
    }

    /** Reads a block identify attribute. */
    public boolean readBlockLookup(AccessToken at, int block) {
        return readIdentify(at, block);
    }

    private boolean readIdentify(AccessToken at, int attribute) {
        int[] data = new UnitParameterCommand().readBytes(at, network, unitAddress, attribute);
        return data != null;
    }

    /** True when the firmware version's leading digit is at least the given capability level. */
    public boolean hasCapability(int level) {
        if (firmwareVersion == null || firmwareVersion.length() == 0) {
            return false;
        }
        // Only the first character counts. "4.2" passes for levels up to 4, "10.1" counts as 1,
        // and a leading non-digit gives false.
        return Character.isDigit(firmwareVersion.charAt(0)) && (firmwareVersion.charAt(0) - '0') >= level;
    }

    /** True when the unit is in a state that allows the given kind of access. */
    public boolean isValid(AccessToken at, int entityType) {
        // Only the state is checked; the token and entity type do not change the result.
        return state != 0;
    }

    /** The group addresses in use, comma separated. */
    public String getGroupList() {
        StringBuilder sb = new StringBuilder();
        // The loop is bounded by both values, so a groupCount larger than the array cannot throw.
        // For example, {1, 0xFF, 7} gives "1,7".
        for (int i = 0; i < groupCount && i < groupAddresses.length; i++) {
            if (groupAddresses[i] != 0xFF) {
                if (sb.length() > 0) sb.append(',');
                sb.append(groupAddresses[i]);
            }
        }
        return sb.toString();
    }

    /** Forgets the learnt group addresses. */
    public void clear() {
        // Only the addresses are reset; groupCount is unchanged.
        for (int i = 0; i < groupAddresses.length; i++) {
            groupAddresses[i] = 0xFF;
        }
    }

    /** Called when a group level the unit takes part in changes. */
    public void onGroupLevelChanged(int sourceUnit, int group, int level, CBusUnitInfo info) {
    }

    /** Adds the terminals named by address to the list; units without terminals have none. */
    public void resolveTerminal(String address, EntityList list) throws AddressSyntaxException, DoesNotExistException {
        // By default every terminal address is reported as missing.
        throw new DoesNotExistException("No such terminal");
    }

    /** Runs the unit's learn method with the caller's context. */
    public static boolean runMethod(CBusUnit unit, AccessToken at) {
        return unit.syncToLevel(at, 9);
    }

    /*--- bridge virtuals (bridges override) ---*/

    public String getTunnelPath() {
        // These are non-bridge defaults. The hop lists are null rather than empty, so callers must
        // check for null.
        return "";
    }

    public boolean hasPathFlag() {
        return false;
    }

    public boolean hasTunnelPath() {
        return false;
    }

    public int getHopCount() {
        return 0;
    }

    public int[] getActiveHops() {
        return null;
    }

    public int[] getPathHops() {
        return null;
    }
}
