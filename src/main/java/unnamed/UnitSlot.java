/*
 * Describes one unit address slot: its Level2 state, its flags and the serial numbers recorded for
 * it. UnitTable marks slots selected while scanning the tag database, and it searches slots by
 * availability.
 */
package unnamed;

import java.util.ArrayList;

public class UnitSlot
{
    public boolean selected;
    private Level2 state;
    private boolean hidden;
    private boolean ignored;
    private boolean locked;
    private boolean readOnly;
    private NetworkDiscoverer unraveller;
    public SerialNumber owner;
    public String label;
    private ArrayList<SerialNumber> entries;
    private boolean muted;
    private boolean dirty;
    private boolean queued;
    private boolean disabled;
    private ArrayList<SerialNumber> pending;
    private int index;
    
    /**
     * A slot counts as available only while its state holds no level; none of the boolean flags
     * affect this.
     */
    public final boolean isAvailable() {
        if (!this.state.hasLevel()) {
            return true;
        }
        return false;
    }
    
    public UnitSlot(final NetworkDiscoverer unraveller, final Integer n) {
        this.entries = new ArrayList<SerialNumber>();
        new ArrayList<SerialNumber>();
        this.selected = false;
        this.state = new Level2();
        this.hidden = false;
        this.ignored = false;
        this.locked = false;
        this.readOnly = false;
        n.intValue();
    }
    
    private String joinEntryNames() {
        String string = "";
        for (final SerialNumber snp : this.entries) {
            // The empty literal is compared by reference: on the first pass string is that
            // literal, so no separator comes first, while later values are new concatenations,
            // giving "x, y" for two entries.
            if (string != "") {
                string = String.valueOf(string) + ", ";
            }
            string = String.valueOf(string) + snp.formatDotted();
        }
        return string;
    }

    public UnitSlot() {
        this.state = new Level2();
    }
}
