package unnamed;

/**
 * Marks a unit whose bus commands are handled generically (no unit-specific command handling).
 */
public interface CBusGenericUnit {
}
