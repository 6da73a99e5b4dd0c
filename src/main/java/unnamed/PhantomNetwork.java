package unnamed;

/**
 * Marker for networks and groups that stand in for a far side without an interface of their own.
 */
public interface PhantomNetwork {
}
