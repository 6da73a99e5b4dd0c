/*
 * Decides, one address at a time, which network and application addresses an export includes.
 */
package unnamed;

public interface AddressFilter {
    boolean isNetworkAllowed(int p0);

    boolean isApplicationAllowed(int p0);
}
