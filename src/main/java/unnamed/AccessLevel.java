package unnamed;

import com.brinono.cgate.sys.expose.AccessControlSecurityException;

/**
 * AccessLevels provide a granular security system implemented as a nine level
 * hierarchy. 0 is lowest, 8 is highest.
 */
public final class AccessLevel {
    /**
     * Value of top level
     */
    private static int TOP_LEVEL = 8;

    /**
     * Value of manufacturer level
     */
    private static int MANUFACTURER_LEVEL = 7;

    /**
     * Value of debug level
     */
    private static int DEBUG_LEVEL = 6;

    /**
     * Value of program level.
     */
    private static int PROGRAM_LEVEL = 5;

    /**
     * Value of admin level.
     */
    private static int ADMIN_LEVEL = 4;

    /**
     * Value of operate level.
     */
    private static int OPERATE_LEVEL = 3;

    /**
     * Value of monitor level.
     */
    private static int MONITOR_LEVEL = 2;

    /**
     * Value of connect level.
     */
    private static int CONNECT_LEVEL = 1;

    /**
     * Value of none level.
     */
    private static int NONE_LEVEL = 0;

    /**
     * Returned when a level name is not recognised.
     */
    private static int INVALID_LEVEL = -1;

    /**
     * Highest valid level.
     */
    private static int MAX_LEVEL = TOP_LEVEL;

    /**
     * English names of access levels.
     */
    private static String[] LEVEL_NAMES = { "None", "Connect", "Monitor",
            "Operate", "Admin", "Program", "Debug", "Brinono", "Max" };

    /**
     * The current (object's) access level
     */
    int level;

    /**
     * The default level is none (0), which every non-negative caller level meets.
     */
    public AccessLevel () {
        level = NONE_LEVEL;
    }

    /**
     * The level is stored unchecked; values outside 0 to 8 are kept as given.
     */
    public AccessLevel (int l) {
        level = l;
    }

    private int getLevel () {
        return level;
    }

    public final void setLevel (int l) {
        level = l;
    }

    /**
     * Checks whether the given level meets this level.
     */
    public final boolean meetsLevel (
            final int l) {
        // The object's level is the requirement and the argument is the caller's level; equal
        // levels pass.
        if (l >= level) {
            return true;
        }
        return false;
    }

    /**
     * Throws if the given level is below this level.
     * 
     * @param _l Level to check
     * @throws AccessControlSecurityException
     */
    public final void checkLevel (
            final int _l)
            throws AccessControlSecurityException {
        // Same comparison as meetsLevel, but a shortfall throws instead of returning false.
        if (_l < level) {
            throw new AccessControlSecurityException("Access failed");
        }
    }

    public static int parseLevel (
            final String s) {
        // Matching ignores case, so "admin" and "ADMIN" both give 4. A null name throws
        // NullPointerException on the first comparison.
        for (int i = 0; i <= MAX_LEVEL; i++) {
            if (s.equalsIgnoreCase(LEVEL_NAMES[i])) {
                return i;
            }
        }
        // Callers must test for -1 before passing the result on as a level.
        return INVALID_LEVEL;
    }

    public static String levelName (
            final int l) {
        // No range check is made: a level below 0 or above 8, including -1 from parseLevel, throws
        // ArrayIndexOutOfBoundsException.
        return LEVEL_NAMES[l];
    }
}
