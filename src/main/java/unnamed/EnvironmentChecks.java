package unnamed;

/**
 * Environment checks.
 */
public final class EnvironmentChecks {

    /**
     * Tests if the environment is restricted. Always false.
     */
    private static boolean isRestricted () {
        // Both checks always return false, whatever the environment.
        return false;
    }

    /**
     * Tests if the lock port is locked. Always false.
     */
    private static boolean isLocked () {
        return false;
    }
}
