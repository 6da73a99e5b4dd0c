package unnamed;

// DefaultProjectHolder: lazily created single instance holding the default
// project name.
public final class DefaultProjectHolder {
    private static DefaultProjectHolder instance = null;
    private static String defaultProjectName = "system";

    /**
     * Creates the instance on first call and returns that same one afterwards.
     */
    private static DefaultProjectHolder getInstance() {
        if (instance == null) {
            instance = new DefaultProjectHolder();

        }
        return instance;
    }
}
