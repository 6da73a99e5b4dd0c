/*
 * Base holder linked to a NetworkDiscoverer owner; PrivateResourceHolder extends it.
 */
package unnamed;

public class ResourceHolder
{
    private NetworkDiscoverer owner;

    public ResourceHolder(final NetworkDiscoverer owner) {
    }

    public ResourceHolder() {
    }
}
