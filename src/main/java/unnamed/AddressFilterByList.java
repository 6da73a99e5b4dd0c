/*
 * An AddressFilter backed by two address lists. A null list admits every address of its kind,
 * while an empty list admits none.
 */
package unnamed;

import java.util.Vector;

public final class AddressFilterByList implements AddressFilter {
    private Vector<Integer> networkFilter;
    private Vector<Integer> applicationFilter;

    public AddressFilterByList(final Vector<Integer> networkFilter, final Vector<Integer> applicationFilter) {
        this.networkFilter = networkFilter;
        this.applicationFilter = applicationFilter;
    }

    @Override
    public final boolean isNetworkAllowed(final int networkAddress) {
        // contains boxes the int and compares with equals, so addresses match by value.
        return this.networkFilter == null || this.networkFilter.contains(networkAddress);
    }

    @Override
    public final boolean isApplicationAllowed(final int applicationAddress) {
        return this.applicationFilter == null || this.applicationFilter.contains(applicationAddress);
    }
}
