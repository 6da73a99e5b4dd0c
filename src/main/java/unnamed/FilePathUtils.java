package unnamed;

import java.io.File;

/**
 * Helper class for dealing with Files in Java.
 *
 */
public final class FilePathUtils {

    /**
     * Takes the part after the last separator and strips its extension through FileNameUtil.
     */
    static public String getBaseName(String filename) {
        String result;
        int fileSepIndex;
        if ((fileSepIndex = filename.lastIndexOf(File.separator)) < 0)
            result = filename;
        else
            result = filename.substring(fileSepIndex + 1);
        result = FileNameUtil.stripExtension(result);
        return result;
    }


    /** Returns the filename without any directory path prefix.
     *
     * @param filename The fully-specified path name (simple file name also OK).
     * @return The part of the name after the last file separator.
     */
    static public String getFileName(String filename) {
        String result;
        int fileSepIndex;
        if ((fileSepIndex = filename.lastIndexOf(File.separator)) < 0)
            result = filename;
        else
            result = filename.substring(fileSepIndex + 1);
        return result;
    }

    static public String removeExtension(String fullpath) {
      int dotIndex = fullpath.lastIndexOf(".");
      // A dot before the last separator belongs to a directory, so the path is returned unchanged.
      // For example, "a.b/c" stays as is.
      if (dotIndex <= fullpath.lastIndexOf(File.separator))
        return fullpath;
      return new String(fullpath.substring(0,dotIndex));
    }
    
    static public String getExtension(String fullpath) {
      // The result includes the dot: "x.txt" gives ".txt". A name with no dot throws
      // StringIndexOutOfBoundsException.
      return new String(fullpath.substring(fullpath.lastIndexOf("."),fullpath.length()));
    }

}
