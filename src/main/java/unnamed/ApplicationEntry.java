package unnamed;

/**
 * Result of moving an application to a new unit address.
 */
public final class ApplicationEntry {
}
