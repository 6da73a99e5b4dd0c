/*
 * Handles FILE DOWNLOAD. A file checked by SafeFile is read through Base64InputStream and copied
 * line by line into the session's response buffer. The lines sit between a 345 start reply and a
 * 346 end reply. Any failure along the way, including a missing file, becomes a 408 carrying the
 * exception message.
 */
package unnamed;

import com.brinono.cgate.cmd.Command;
import com.brinono.cgate.cmd.Response;
import com.brinono.cgate.sys.AccessContext;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.util.StringTokenizer;

public final class DownloadFileCommand extends Command
{
    public DownloadFileCommand()
    {
        accessChecker = new AccessLevel(5);

        name = "Download a copy of a file as a base-64 encoded chunk of data";

        setHelp(new String[] {
                               "Syntax:  FILE DOWNLOAD <filename>",
                               "Download a copy of a file as a base-64 encoded chunk of data ",
                               "delivered to this command session."
                             });
    }

    @Override
    protected final boolean execute(final AccessContext context, final StringTokenizer st, final Response response)
    {
        // Exactly one token is required, so a filename containing spaces is refused as a bad
        // request.
        if (st.countTokens() != 1)
        {
            sendBadRequest(response);
            return false;
        }

        final String filename = st.nextToken();

        try
        {
            final SafeFile path = new SafeFile(filename);
            final File sourcefile = path.getFile();

            final PrintWriter query = new PrintWriter(response.getBufferWriter());

            final Base64InputStream base64decoder
                = new Base64InputStream(new FileInputStream(sourcefile), 1);

            final BufferedReader src = new BufferedReader(new InputStreamReader(base64decoder));

            response.setPendingReply(345, "Start file download for file: " + filename);

            // readLine strips each line terminator and println adds the platform separator, so
            // line endings may change in transit.
            for (String line = src.readLine(); line != null; line = src.readLine())
            {
                query.println(line);
            }

            // The writer is flushed before flushBuffer, so every line is in the response before
            // the 346 end reply is set.
            query.flush();
            response.flushBuffer();
            response.setPendingReply(346, "End file download");

            src.close();
            base64decoder.close();
        }
        catch (final Exception e)
        {
            response.setPendingReply(408, e.getMessage());
        }

        return false;
    }
}
