package unnamed;

import com.brinono.cgate.cbus.core.CBusUnit;
import com.brinono.cgate.sys.SysEvent;

/**
 * A BusNetVar holds onto a single piece of state for a network.
 */
public class BusNetVar extends NamedObject {
    public int state;
    private int level;

    /**
     * Create a NetVar with an index and parent network
     *
     * @param id     Index of this NetVar in parent network
     * @param parent Parent network of this NetVar
     */
    public BusNetVar(int id, CBusApplication parent) {

        super(id, parent);

    }

    /**
     * Update the state variable
     *
     * @param state
     */
    public final synchronized boolean setState(int state) {
        // The value is stored under the object lock, then the object itself is marked ok (3).
        this.state = state;
        return super.setState(3);
    }

    public int getState() {
        return this.state;
    }

    /** The variable's current level, 0 to 255. */
    public int getLevel() {
        return this.level;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public final int getAddress() {
        // A NetVar has no address of its own; it reports its parent's address.
        return this.parent.getUnitAddress();
    }

    public void onUnitAdded(CBusUnit u) {
    }

    public void onUnitRemoved(CBusUnit u) {
    }

    public final void logDebug(String s) {
        // Nothing is logged when the NetVar has no parent.
        if (this.parent != null) {
            SysEvent.log(8, 702, signature,
                    "[" + this.parent.signature.getDisplayName() + "] " + s);
        }
    }

    /** Reports a change of this variable as an event on its signature. */
    public final void logEvent(String s) {
        SysEvent.log(7, 730, signature, s);
    }

    private void logWarning(String s) {
        if (this.parent != null) {
            SysEvent.log(5, 851, signature, "["
                    + this.parent.signature.getDisplayName() + "] " + s);
        }
    }

    private void logError(String s) {
        SysEvent.log(1, 945, signature, "["
                + this.parent.signature.getDisplayName() + "] " + s);
    }
}
