package unnamed;

/**
 * Checks project names given to the project commands and the project store. Each validate method
 * returns the normalised (upper-case) name, or null when the name is not acceptable.
 */
public final class ProjectNameValidator {

    /**
     * A name for a project that is about to be created.
     */
    public static String validateNew(String name) {
        return NameUtils.normalizeProjectName(name);
    }

    /**
     * A name that refers to a project that already exists.
     */
    public static String validateExisting(String name) {
        return NameUtils.normalizeProjectName(name);
    }

    public static String validate(String name) {
        return NameUtils.normalizeProjectName(name);
    }

    public static boolean isValid(String name) {
        return NameUtils.normalizeProjectName(name) != null;
    }
}
