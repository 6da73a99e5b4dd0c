/*
 * Maps a client-supplied filename to a File in one of two ways. A name with at least two percent
 * signs is resolved against the directory of the named project's file by string concatenation, and
 * only .. is rejected there. Any other name must be relative, with no leading /, \ or ~, no .. and
 * no colon, and is resolved under the file.base config value, which defaults to the working
 * directory. Violations throw ControlledFileException; computeMd5 hashes the resolved file.
 */
package unnamed;

import com.brinono.cgate.file.ControlledFileException;

import java.io.File;
import java.io.FileInputStream;
import java.security.MessageDigest;

public final class SafeFile
{
    File file;
    private String path = null;

    public SafeFile(String a_path) throws ControlledFileException
    {
        // A limit of 3 yields at most three parts. For example, %site%/logs/a.txt splits into
        // empty, site and /logs/a.txt, and any further percent signs stay in the remainder.
        String[] elements = a_path.split("%", 3);

        if (elements.length == 3)
        {
            try
            {
                String projectName = elements[1];
                String remainder = elements[2];

                File projectFile = ProjectFileTools.resolveProjectFile(projectName);
                File projectDir = projectFile.getParentFile();

                // The remainder is appended as is, with no separator added; a directory /srv/p and
                // remainder /a.txt give /srv/p/a.txt.
                a_path = projectDir.getAbsolutePath() + remainder;
            }

            catch (Exception e)
            {
                // Any failure resolving the project, including a null project file or parent, is
                // reported as an illegal path.
                throw new ControlledFileException("Illegal path element in filename " + a_path);
            }

            if (a_path == null)
                throw new ControlledFileException("Missing filename");

            // The check runs on the joined absolute path, so .. anywhere in the project directory
            // also rejects the name.
            if (a_path.indexOf("..") >= 0)
                throw new ControlledFileException("Illegal path element in filename " + a_path);

            path = a_path;
            file = new File(a_path);
            return;
        }

        if (a_path == null)
            throw new ControlledFileException("Missing filename");

        // For example, logs/a.txt passes, while /etc, ~x, ../x and C:x are refused.
        if (a_path.startsWith("/")  ||   a_path.startsWith("\\")  || a_path.startsWith("~")  ||   a_path.indexOf("..") >= 0   || a_path.indexOf(":") >= 0)
            throw new ControlledFileException("Illegal path element in filename " + a_path);

        // file.base is looked up on every construction, defaulting to the working directory.
        final String base = ConfigUtil.getConfigValue("file.base", ".");
        final File basedir = new File(base);

        path = a_path;
        file = new File(basedir, a_path);
    }

    //set pathname as string
    private void setPath(String a_path)
            throws ControlledFileException
    {
        // Repeats the constructor's rules, so the two must change together to keep resolution
        // consistent.
        String[] elements = a_path.split("%", 3);

        if (elements.length == 3)
        {
            try
            {
                String projectName = elements[1];
                String remainder = elements[2];

                File projectFile = ProjectFileTools.resolveProjectFile(projectName);
                File projectDir = projectFile.getParentFile();

                a_path = projectDir.getAbsolutePath() + remainder;
            }
            catch (Exception e)
            {
                throw new ControlledFileException("Illegal path element in filename " + a_path);
            }
            if (a_path == null)
                throw new ControlledFileException("Missing filename");

            if (a_path.indexOf("..") >= 0)
                throw new ControlledFileException("Illegal path element in filename " + a_path);

            path = a_path;
            file = new File(a_path);
            return;
        }

        if (a_path == null)
            throw new ControlledFileException("Missing filename");

        if (a_path.startsWith("/")     ||
                a_path.startsWith("\\")  ||
                a_path.startsWith("~")   ||
                a_path.indexOf("..") >= 0   ||
                a_path.indexOf(":") >= 0)
        {
            throw new ControlledFileException("Illegal path element in filename " + a_path);
        }

        final String base = ConfigUtil.getConfigValue("file.base", ".");
        final File basedir = new File(base);

        path = a_path;
        file = new File(basedir, a_path);
    }

    //Check if pathname contains a parent directory reference
    private static boolean hasParentReference(final String path) throws ControlledFileException
    {
        if (path == null)
            throw new ControlledFileException("Missing filename");

        // Any occurrence counts, so a name such as a..b is also reported.
        if (path.indexOf("..") >= 0)
            return true;

        return false;
    }

    //Check for shortcuts etc in filepath
    private static boolean isSafePath(final String path) throws ControlledFileException
    {
        if (path == null)
            throw new ControlledFileException("Missing filename");

        // Returns true when the path matches one of the patterns the constructor refuses.
        if (path.startsWith("/") || path.startsWith("\\") || path.startsWith("~") || path.indexOf("..") >= 0 || path.indexOf(":") >= 0)
            return true;

        return false;
    }

    /**
     * Returns false for a null file, a directory, a missing path, or when the check throws, for
     * example on denied access.
     */
    private boolean isExistingFile()
    {
        try
        {
            if (file == null)
                return false;

            return file.isFile();
        }
        catch (final Exception e)
        {
            return false;
        }
    }

    public final File getFile()
    {
        return file;
    }

    /**
     * Streams the file through MD5 in 10000-byte reads and returns 32 lowercase hex digits. A
     * missing file or a read error becomes ControlledFileException.
     */
    public final String computeMd5()
            throws ControlledFileException
    {
        if (!isExistingFile())
            throw new ControlledFileException("Can not find file " + path);

        try
        {
            FileInputStream fis = new FileInputStream(file);

            MessageDigest md = MessageDigest.getInstance("MD5");
            byte[] buf = new byte[10000];
            int numread = fis.read(buf);
            while (numread > 0)
            {
                md.update(buf, 0, numread);
                numread = fis.read(buf);
            }

            byte[] digest = md.digest();

            fis.close();

            StringBuffer sb = new StringBuffer();
            for (int i = 0; i < digest.length; i++)
            {
                // Masking turns signed bytes into 0 to 255; for example, -1 becomes 255 and prints
                // as ff.
                int value = (digest[i] & 0xFF);
                // Values below 16 get a leading zero, so 10 prints as 0a and every byte is two
                // characters.
                if (value < 16)
                    sb.append('0');

                sb.append(Integer.toString(value, 16));
            }

            return sb.toString();
        }

        catch (final Exception e)
        {
            throw new ControlledFileException("Hash calculation error (" + e.getMessage() + ")");
        }
    }
}
