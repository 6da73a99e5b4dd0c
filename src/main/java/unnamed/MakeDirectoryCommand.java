/*
 * Handles FILE MKDIR. The rest of the line is resolved through SafeFile, and that directory is
 * created along with any missing parents. An existing file or directory at that path is refused,
 * and failed creation or a rejected name gives a 408 reply.
 */
package unnamed;

import com.brinono.cgate.cmd.Command;
import com.brinono.cgate.cmd.Response;
import com.brinono.cgate.sys.AccessContext;

import java.io.File;
import java.util.StringTokenizer;

public final class MakeDirectoryCommand extends Command
{
    public MakeDirectoryCommand()
    {
        accessChecker = new AccessLevel(5);

        name = "Return a list of directory contents for the given directory";

        setHelp(new String[] {
                               "Syntax:  FILE MKDIR <directory-name>",
                               "Make the directory given by <directory-name>.."
                             });
    }

    @Override
    protected final boolean execute(final AccessContext context, final StringTokenizer st, final Response response)
    {
        final String dirname = readRemainder(st);

        // An empty name gets an error reply before any path checks run.
        if (dirname.isEmpty())
        {
            sendError(response, "No directory given");
            return false;
        }

        try
        {
            final SafeFile path = new SafeFile(dirname);
            final File file = path.getFile();

            if (file.exists())
            {
                response.setPendingReply(408, "Already exists");
                return false;
            }

            // mkdirs can return false after creating only some of the parent directories.
            if (file.mkdirs())
                sendOk(response);
            else
                response.setPendingReply(408, "Directory create failed");

        }
        catch (final Exception e)
        {
            response.setPendingReply(408, "Unable to make directory: " + e.getMessage());
        }

        return false;
    }
}
