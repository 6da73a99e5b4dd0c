package unnamed;

import java.io.File;

/**
 * Static helpers for splitting file names into path, name and extension.
 */
public class FileNameUtil {
    /**
     * Only File.separator splits off the path, then only the last extension goes: "b.tar.gz" gives
     * "b.tar".
     */
    public static String baseNameWithoutExtension(String fileName) {
        String name = fileName;
        int index = name.lastIndexOf(File.separator);
        if (index >= 0)
            name = name.substring(index + 1);
        return stripExtension(name);
    }

    /// <summary>
    /// Return the file name without its directory path.
    /// </summary>
    public static String fileName(String fileName) {
        String name = fileName;
        int index = fileName.lastIndexOf(File.separator);
        if (index >= 0)
            name = fileName.substring(index + 1);
        return name;
    }

    /// <summary>
    /// Return the value with its extension removed.
    /// </summary>
    public static String stripExtension(String value) {
        String result = null;
        // A value without a dot is returned as it is.
        int dot = value.lastIndexOf(".");
        result = (dot < 0) ? value : new String(value.substring(0, dot));
        return result;
    }

    /// <summary>
    /// Return the extension only, including the dot.
    /// </summary>
    public static String extension(String value) {
        // Keeps the dot: "b.tar.gz" gives ".gz". The same dot requirement applies.
        String result = null;
        result = new String(value.substring(value.lastIndexOf("."), value
                .length()));
        return result;
    }

    private NetworkClockFixer fixer;

    /**
     * Creates a new instance of FileNameUtil
     */
    public FileNameUtil(NetworkClockFixer fixer) {
    }

    public FileNameUtil() {
    }

}
