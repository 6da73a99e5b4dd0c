package unnamed;

/**
 * Marks a bridge unit that is a universal interface.
 */
public interface UniversalInterfaceUnit {
}
