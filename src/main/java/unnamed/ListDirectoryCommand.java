/*
 * Handles FILE DIR. A SafeFile-resolved directory is listed with a 304 header giving its canonical
 * path and entry count. One 305 line follows per entry, sorted, with name, size and modification
 * time. Directory names get a trailing slash, and errors become 408 replies.
 */
package unnamed;

import com.brinono.cgate.cmd.Command;
import com.brinono.cgate.cmd.Response;
import com.brinono.cgate.sys.AccessContext;

import java.io.File;
import java.util.Arrays;
import java.util.Date;
import java.util.StringTokenizer;

public final class ListDirectoryCommand extends Command
{
    public ListDirectoryCommand()
    {
        accessChecker = new AccessLevel(5);

        name = "Return a list of directory contents for the given directory";

        setHelp(new String[] {
                               "Syntax:  FILE DIR [<directory-name>]",
                               "Return a list of files in the given directory."
                             });
    }

    @Override
    protected final boolean execute(final AccessContext context, final StringTokenizer st, final Response response)
    {
        String filename = readRemainder(st);

        //lists contents of current directory if one isn't provided
        if (filename == null)
            filename = ".";

        try
        {
            final SafeFile sfile = new SafeFile(filename);
            final File file = sfile.getFile();

            //checks its lookin at a folder and not a file
            if (!file.isDirectory())
            {
                response.setPendingReply(408, "Not a directory");
                return false;
            }

            // listFiles returns null on an I/O error. In that case the header still goes out with
            // files=0 and no entry lines follow.
            final File[] files = file.listFiles();

            int filesNumber = 0;

            if (files != null)   //unlikely to be needed
                filesNumber = files.length;

            response.setPendingReply(304, "directory=\"" + file.getCanonicalPath() + "\"" + " files=" + Integer.toString(filesNumber));

            //if the directory could not be listed
            if (files == null) return false;
            
            // File ordering compares pathnames, which is case-sensitive on Unix-like systems and
            // not on Windows.
            Arrays.sort(files);

            for (int xx = 0; xx < files.length; xx++)
            {
                String name = files[xx].getName();
                if (files[xx].isDirectory()) name += "/";
                // File.length is unspecified for directories, so their size values carry no
                // meaning.
                final long size = files[xx].length();
                // Date.toString formats in the server's default time zone.
                final Date date = new Date(files[xx].lastModified());

                response.setPendingReply(305, "name=\"" + name + "\" size=" + Long.toString(size)+ " modified=" + date.toString());
            }
        }
        catch (final Exception e)
        {
            response.setPendingReply(408, "Unable to read directory: " + e.getMessage());
        }

        return false;
    }
}
