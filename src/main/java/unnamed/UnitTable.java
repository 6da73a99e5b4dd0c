/*
 * Two uses share this class. One builds a map from every address 0 to 255 to a UnitSlot, searches
 * it for available slots from either end, and marks the slots that the project's tag database
 * lists for a network. The other keeps a flags word, tested bit by bit, and a state value that
 * ClockSchedule reads for each unit; anyClockEnabled counts state 3.
 */
package unnamed;

import com.brinono.cgate.cbus.core.CBusBaseNetwork;
import com.brinono.cgate.tag.TagException;
import com.brinono.cgate.tag.model.Network;
import com.brinono.cgate.tag.model.Unit;

import java.util.Collection;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

public class UnitTable
{
    /**
     * Filled only by the discoverer constructor, with 256 entries keyed 0 to 255.
     */
    private Hashtable<Integer, UnitSlot> units;
    private NetworkDiscoverer discoverer;
    int flags;
    int state;
    ClockStatusOwner statusOwner;
    
    private UnitTable(final NetworkDiscoverer discoverer) {
        this.units = new Hashtable<Integer, UnitSlot>();
        for (int i = 0; i <= 255; ++i) {
            this.units.put(i, new UnitSlot(discoverer, Integer.valueOf(i)));
        }
    }
    
    private Collection<UnitSlot> getUnits() {
        return (Collection<UnitSlot>)this.units.values();
    }
    
    private UnitSlot getUnit(final Integer key) {
        return this.units.get(key);
    }
    
    private UnitSlot findUnit(final boolean b) {
        // True searches from 255 down and false from 0 up; the first available slot wins, and null
        // means none is available. With slots 3 and 200 available, true gives 200 and false gives
        // 3.
        if (b) {
            for (int i = 255; i >= 0; --i) {
                final UnitSlot slot;
                if ((slot = this.units.get(i)).isAvailable()) {
                    return slot;
                }
            }
        }
        else {
            for (int j = 0; j <= 255; ++j) {
                final UnitSlot slot2;
                if ((slot2 = this.units.get(j)).isAvailable()) {
                    return slot2;
                }
            }
        }
        return null;
    }
    
    /**
     * Same search as findUnit, but slots marked selected by scanNetwork are also skipped.
     */
    private UnitSlot findUnassigned(final boolean b) {
        if (b) {
            for (int i = 255; i >= 0; --i) {
                final UnitSlot slot;
                if ((slot = this.units.get(i)).isAvailable() && !slot.selected) {
                    return slot;
                }
            }
        }
        else {
            for (int j = 0; j <= 255; ++j) {
                final UnitSlot slot2;
                if ((slot2 = this.units.get(j)).isAvailable() && !slot2.selected) {
                    return slot2;
                }
            }
        }
        return null;
    }
    
    private boolean scanNetwork(final CBusBaseNetwork network) {
        // Selections are cleared first, so a false result leaves no slot selected.
        for (int i = 0; i <= 255; ++i) {
            final UnitSlot slot;
            (slot = this.units.get(i)).selected = false;
        }
        final CGateTagDatabase cGateTagDatabase;
        if ((cGateTagDatabase = network.project.getTagDatabase()) == null) {
            return false;
        }
        try {
            final Vector findObjects = cGateTagDatabase.findObjects(network.networkNumber);
            final Vector<Network> vector = new Vector<Network>();
            for (final Object next : findObjects) {
                if (next instanceof Network) {
                    vector.add((Network)next);
                }
            }
            // The network number must match exactly one Network object; none or several makes the
            // scan fail.
            if (vector.size() != 1) {
                return false;
            }
            final Network tagNetwork = vector.firstElement();
            final Enumeration enumerateUnit = tagNetwork.enumerateUnit();
            while (enumerateUnit.hasMoreElements()) {
                final Unit unit;
                final int address;
                // Units with no parsed address, or with an address outside 0 to 255, are skipped,
                // so the lookup below stays within the keys the map was built with.
                if ((unit = (Unit)enumerateUnit.nextElement()) != null && (address = IntParser.parseNumber(unit.getAddress(), 10, -1)) >= 0 && address <= 255) {
                    this.getUnit(Integer.valueOf(address)).selected = true;
                    this.getUnit(Integer.valueOf(address));
                    new SerialNumber(unit.getSerialNumber(), (byte)0);
                    this.getUnit(Integer.valueOf(address));
                    unit.getUnitType();
                }
            }
            return true;
        }
        catch (TagException ex) {
            return false;
        }
    }

    public UnitTable() {
    }
    
    public void setFlags(final int flags) {
        this.flags = flags;
    }
    
    public int getFlags() {
        return this.flags;
    }
    
    /**
     * Each hasBitK tests one bit of flags with the mask 1 shifted left by K; flags 0x05 makes
     * hasBit0 and hasBit2 true and the rest false.
     */
    public boolean hasBit0() {
        if ((this.flags & 0x1) == 0x1) {
            return true;
        }
        return false;
    }
    
    public boolean hasBit1() {
        if ((this.flags & 0x2) == 0x2) {
            return true;
        }
        return false;
    }
    
    public boolean hasBit2() {
        if ((this.flags & 0x4) == 0x4) {
            return true;
        }
        return false;
    }
    
    public boolean hasBit3() {
        if ((this.flags & 0x8) == 0x8) {
            return true;
        }
        return false;
    }
    
    public boolean hasBit4() {
        if ((this.flags & 0x10) == 0x10) {
            return true;
        }
        return false;
    }
    
    public boolean hasBit5() {
        if ((this.flags & 0x20) == 0x20) {
            return true;
        }
        return false;
    }
    
    public boolean hasBit6() {
        if ((this.flags & 0x40) == 0x40) {
            return true;
        }
        return false;
    }
    
    public boolean hasBit7() {
        if ((this.flags & 0x80) == 0x80) {
            return true;
        }
        return false;
    }
    
    private UnitTable(final ClockStatusOwner owner) {
        this.state = 0;
    }
    
    /**
     * Any nonzero state counts, including negative values.
     */
    public boolean hasState() {
        if (this.state != 0) {
            return true;
        }
        return false;
    }
    
    /**
     * ClockSchedule.anyClockEnabled counts a unit as enabled when this returns true.
     */
    public boolean isState3() {
        if (this.state == 3) {
            return true;
        }
        return false;
    }
}
