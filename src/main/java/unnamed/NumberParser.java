package unnamed;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;

/**
 * File IO helper library for small files.
 */
public final class NumberParser {
    private String basePath;

    /**
     * Returns the canonical working directory with '/' separators, or null if it cannot be
     * resolved.
     */
    private static String getWorkingDirectory() {
        String result;
        File file = new File(".");
        try {
            result = file.getCanonicalPath();
            // Unix-Windows issues; make sure to unify on '/' style...
            result = result.replace('\\', '/');
        }
        catch (Exception e) {
            // Hmmph what's going on?
            e.printStackTrace();
            return null;
        }
        return result.replace('\\', '/');  // Unix-alizing
    }


    private static String getFileName(String path) {
        if (path == null)
            return null;
        File file = new File(path);
        return file.getName();
    }

    /**
     * Resolves a path against a base directory and removes ".." elements from it.
     *
     * @param path The path to resolve; relative paths are resolved against the base path.
     * @param basePath The base directory (or a file in it); the working directory if null.
     * @return The full path, using '/' separators.
     */
    private static String resolvePath(String path, String basePath) {
        // Intercept null parameters
        String result;
        // A null path becomes empty, so it resolves to the base directory itself.
        if (path == null)
            path = "";

        File f = new File(path);

        if (basePath != null) {
            File basefile = new File(basePath);
            // A base that is not an existing directory is replaced by its parent.
            if (!basefile.isDirectory())
                basePath = basefile.getParent();
        } // end if: dir passed-in instead of file
        else
            basePath = getWorkingDirectory();
        // A relative path is joined to the base and made absolute.
        if (!f.isAbsolute()) { // Prefix with any previous path info?
            result = basePath+File.separator+path;
            File f2 = new File(result);
            result = f2.getAbsolutePath();
        } // end if: force to be fully-qualified path
        else
            result = path; // OK already, leave it alone.

        // 2. Now chew it up looking for ".." and see how close we can eat up the damn thing.

        // Work out the elements to re-assemble later on.
        String[] elements = result.replace('\\', '/').split("/");
        StringBuilder newpath = new StringBuilder();
        // Start at the last path element and work back.
        int y = elements.length - 1;
        // Loop from the right end of the path where the file name lives
        for (; y >= 0; y--) {
            // Get the current directory entry we're looking at.
            String currelement = elements[y];
            // Is it our friendly little parent directory eater?
            if (currelement.equals("..")) {
                // Yes; ditch the not-parent name under it, and process the parent name.
                y--;  // Ditch the subdir we don't actually care to use.
            }
            else {
                // No, not a parent directory eater; build the path.
                newpath.insert(0, currelement);
                // Do a forward slash separator if appropriate
                if (y > 0)
                    newpath.insert(0, '/');
            } // end else: process path component
        } // end for: loop backwards thru path, eating parents

        // Done, return result.
        result = newpath.toString();
        return result;
    }

    /**
     * Gets usable space on the volume.
     *
     * @param path Path, presumably on the volume to check.
     * @return The usable space in bytes.
     */
    public static long getUsableSpace2(String path) {
        if (path != null) {
            // Only the part before the first path separator is checked, unless that separator is
            // at index 0. A null path gives 0.
            int i = path.indexOf(File.pathSeparator);
            if (i > 0)
                path = path.substring(0, i);
            File file = new File(path);
            // Per File.getUsableSpace, this is 0 when the path does not name a partition.
            return file.getUsableSpace();
        }
        else
            return 0;
    }


    /**
     * Reads the text content from a file existing on the user's computer.
     *
     * @param name File pathname to read.  Absolute path name or relative.
     * @return The text content of the file in a String, or null if it could not be read.
     */
    public final String readFileText(String name) {
        // Each line is followed by the platform line separator, including the last one, so the
        // original line endings are not kept.
        StringBuffer contents = new StringBuffer();
        BufferedReader input = null;
        Integer lineno = 0;
        //use buffering, reading one line at a time
        //FileReader always assumes default encoding is OK!

        name = name.replace('\\', '/');   // normalize it for java

        String errname = name; 
        try {
            // FileReader decodes with the platform default charset.
            input = new BufferedReader(new FileReader(name));
            String line;
            while ((line = input.readLine()) != null) {
                lineno++;
                contents.append(line);
                contents.append(System.getProperty("line.separator"));
            } // end while: reading lines in the file.
        }
        catch (FileNotFoundException ex) {
            new StringBuilder("Can't find file '").append(errname).append("'.");
            return null;
        }
        catch (IOException ex) {
            // Some other issue with the file input stream.
            new StringBuilder("Problem reading file '").append(errname).append("'.");
            return null;
        }
        catch (Exception e) {
            // Some OTHER issue
            new StringBuilder("Problem reading file '").append(errname).append("'.");
            return null;
        }
        finally {
            try {
                if (input != null) {
                    //flush and close both "input" and its underlying FileReader
                    input.close();
                }
            }
            catch (IOException ex) {
                new StringBuilder("Unknown problem reading file '").append(errname).append("'.");
                return null;
            }
        } // end try/catch
        String result = contents.toString();
        return result;
    } // end readFileText (String)


    /**
     * Overwrites fname with the whole builder. Returns false on an IOException.
     */
    private boolean writeFileText(StringBuilder builder, String fname) {
        String error_result = null;
        try {
            //use buffering
            BufferedWriter out = new BufferedWriter(new FileWriter(fname));
            out.write(builder.toString());
            out.close();
        }
        catch (IOException e) {
            error_result = "Problem writing to file '" + fname + "': "
                    + e.getMessage();
            return false;
        }

        return true;
    }
}
