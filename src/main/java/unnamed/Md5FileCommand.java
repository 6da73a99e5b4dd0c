/*
 * Handles FILE MD5. Each filename token is hashed through SafeFile, with one 302 reply per file. A
 * file that fails gets its own 408, and the remaining files are still processed.
 */
package unnamed;

import com.brinono.cgate.cmd.Command;
import com.brinono.cgate.cmd.Response;
import com.brinono.cgate.sys.AccessContext;

import java.util.StringTokenizer;

public final class Md5FileCommand extends Command
{
    public Md5FileCommand()
    {
        accessChecker = new AccessLevel(5);

        name = "Calculate an MD5 hash of a local filename on the server";

        setHelp(new String[] {
                               "Syntax:  FILE MD5 <filename>",
                               "Calculate an MD5 hash of a local filename on the server.",
                               " <filename> is the name of the file to calculate the MD5 on",
                             });
    }

    @Override
    protected final boolean execute(final AccessContext context, final StringTokenizer st, final Response response)
    {
        // With no tokens, a bad-request reply is set and the loop below runs zero times.
        if (!st.hasMoreTokens())
            sendBadRequest(response);

        while (st.hasMoreTokens())
        {
            final String filename = st.nextToken();

            try
            {
                final SafeFile file = new SafeFile(filename);

                // For example: File=a.txt MD5Hash= followed by 32 lowercase hex digits.
                response.setPendingReply(302, "File=" + filename + " MD5Hash=" + file.computeMd5());
            }
            catch (final Exception e)
            {
                response.setPendingReply(408, e.getMessage());
            }
        }

        return false;
    }
}
