package unnamed;

/**
 * Marker for networks whose units can have their clocks set by the gateway.
 */
public interface ClockSyncTarget {
}
