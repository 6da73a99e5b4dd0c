package unnamed;

import com.brinono.cgate.cbus.core.CBusUnit;
import com.brinono.cgate.sys.SysEvent;

/**
 * A BusNetVar holds onto a single piece of state for a network.
 */
public class BusNetVar extends NamedObject {
    public int state;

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
    public final synchronized void setState(int state) {
        // The value is stored and event 3 fired under the object lock, so listeners run after the
        // new state is in place.
        this.state = state;
        fireEvent(3);
    }

    public int getState() {
        return this.state;
    }

    @Override
    public final int getAddress() {
        // A NetVar has no address of its own; it reports its parent's address.
        return this.parent.getAddress();
    }

    public void onUnitAdded(CBusUnit u) {
    }

    public void onUnitRemoved(CBusUnit u) {
    }

    public final void logDebug(String s) {
        // Nothing is logged when the NetVar has no parent.
        if (this.parent != null) {
            SysEvent.log(8, 702, eventSource,
                    "[" + this.parent.getDisplayName() + "] " + s);
        }
    }

    private void logWarning(String s) {
        if (this.parent != null) {
            SysEvent.log(5, 851, eventSource, "["
                    + this.parent.getDisplayName() + "] " + s);
        }
    }

    private void logError(String s) {
        SysEvent.log(1, 945, eventSource, "["
                + this.parent.getDisplayName() + "] " + s);
    }
}
