/*
 * Public-field record for one unit address: its entries, pending entries, Level2 state and status
 * flags. isAvailable is stricter than UnitSlot's test, and joinEntryNames lists the entries as
 * comma-separated dotted serials.
 */
package unnamed;

import com.brinono.cgate.cbus.core.CBusNetworkUnraveller;

import java.util.ArrayList;

public class UnitSlotInfo
{
    private static int version;
    public ArrayList<SerialNumber> entries;
    public ArrayList<SerialNumber> pendingEntries;
    public Level2 state;
    public boolean hidden;
    public boolean ignored;
    public boolean locked;
    public boolean muted;
    public boolean readOnly;
    public boolean dirty;
    public boolean queued;
    public boolean disabled;
    public int address;
    public boolean active;
    public String label;
    public SerialNumber owner;
    private CBusNetworkUnraveller unraveller;
    
    static {
        UnitSlotInfo.version = 203;
    }
    
    public final boolean isAvailable() {
        // Available only when none of readOnly, locked, hidden or ignored is set and the state
        // holds no level; muted, dirty, queued and disabled are not checked.
        if (!this.readOnly && !this.locked && !this.state.hasLevel() && !this.hidden && !this.ignored) {
            return true;
        }
        return false;
    }
    
    public UnitSlotInfo(final CBusNetworkUnraveller unraveller, final Integer n) {
        this.entries = new ArrayList<SerialNumber>();
        this.pendingEntries = new ArrayList<SerialNumber>();
        this.active = false;
        this.owner = null;
        this.state = new Level2();
        this.hidden = false;
        this.ignored = false;
        this.locked = false;
        this.muted = false;
        this.readOnly = false;
        this.dirty = false;
        this.queued = false;
        this.disabled = false;
        // The Integer is unboxed here, so a null address throws NullPointerException.
        this.address = n;
    }
    
    private UnitSlotInfo() {
    }
    
    public final String joinEntryNames() {
        String string = "";
        for (final SerialNumber serialNumber : this.entries) {
            // Reference comparison with the literal, so only the first name goes in without a
            // separator.
            if (string != "") {
                string = String.valueOf(string) + ", ";
            }
            string = String.valueOf(string) + serialNumber.formatDotted();
        }
        return string;
    }
}
