/*
 * Handles FILE DELETE. The rest of the line is resolved through SafeFile, so its path rules apply,
 * and the file or directory is deleted. The command replies OK, or 408 for a missing path, a
 * failed delete or a rejected name.
 */
package unnamed;

import com.brinono.cgate.cmd.Command;
import com.brinono.cgate.cmd.Response;
import com.brinono.cgate.sys.AccessContext;

import java.io.File;
import java.util.StringTokenizer;

public final class DeleteFileCommand extends Command
{
    public DeleteFileCommand()
    {
        accessChecker = new AccessLevel(5);

        name = "Remove a file or directory from the server";

        setHelp(new String[] {
                               "Syntax:  FILE DELETE <file-name>",
                               "Remove the file or directory given by <file-name>."
                             });
    }

    @Override
    protected final boolean execute(final AccessContext context, final StringTokenizer st, final Response response)
    {
        final String filename = readRemainder(st);

        // An empty name is refused before SafeFile sees it.
        if (filename.isEmpty())
        {
            sendError(response, "No file or directory given");
            return false;
        }

        try
        {
            final SafeFile path = new SafeFile(filename);
            final File file = path.getFile();

            if (!file.exists())
            {
                response.setPendingReply(408, "Does not exist");
                return false;
            }

            // File.delete removes a directory only when it is empty, so a non-empty directory gets
            // Delete failed.
            if (file.delete())
            {
                Runtime.getRuntime().gc();
                sendOk(response);
            }
            else
                response.setPendingReply(408, "Delete failed");
        }
        catch (final Exception e)
        {
            // SafeFile rejections arrive here as ControlledFileException, and their message is
            // returned with the 408.
            response.setPendingReply(408, "Unable to delete file or directory: " + e.getMessage());
        }

        return false;
    }
}
