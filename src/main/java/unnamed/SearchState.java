/*
 * Holds the state of one search: the packet being handled now, the packets collected so far, the
 * packets still pending and the root UDP response.
 */
package unnamed;

import java.util.ArrayList;
import java.util.List;

public final class SearchState {

    Packet current;
    List<Packet> items = new ArrayList<>();
    /**
     * Pending packets are kept apart from items; no method here moves packets from one list to the
     * other.
     */
    List<Packet> pending = new ArrayList<>();
    public UdpResponse root;

    public SearchState() {}

    private Packet getCurrent() {
        return current;
    }

    public final void setCurrent(Packet current) {
        this.current = current;
    }

    /**
     * Returns the list itself rather than a copy, so changes made by callers change this state.
     */
    public final List<Packet> getItems() {
        return items;
    }

    public final void addItem(Packet item) {
        items.add(item);
    }

    private List<Packet> getPending() {
        return pending;
    }

    public final void addPending(Packet item) {
        pending.add(item);
    }

    public final UdpResponse getRoot() {
        return root;
    }

    public final void setRoot(UdpResponse root) {
        this.root = root;
    }

}
