/*
 * A ResourceHolder created only through its private constructor, which passes the owner to the
 * superclass.
 */
package unnamed;

public final class PrivateResourceHolder extends ResourceHolder
{
    private NetworkDiscoverer owner;

    private PrivateResourceHolder(final NetworkDiscoverer owner) {
        super(owner);
    }
}
