/*
 * An AddressFilter that admits every network and application address, so no address is ever
 * excluded.
 */
package unnamed;

public final class AcceptAllFilter implements AddressFilter {
    @Override
    public final boolean isNetworkAllowed(final int networkAddress) {
        return true;
    }

    @Override
    public final boolean isApplicationAllowed(final int applicationAddress) {
        return true;
    }
}
