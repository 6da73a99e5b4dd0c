/*
 * Replaces a file with the base-64 data already buffered in the response. The data is written
 * through Base64OutputStream into a temporary file beside the target, any existing target is
 * renamed to a .0 backup, and then the temporary file is renamed into place. All paths go through
 * SafeFile.
 */
package unnamed;

import com.brinono.cgate.cmd.Command;
import com.brinono.cgate.cmd.Response;
import com.brinono.cgate.sys.AccessContext;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.util.StringTokenizer;

public final class UploadFileCommand extends Command
{
    public UploadFileCommand()
    {
        accessChecker = new AccessLevel(5);

        name = "Upload  a file to the server as a base-64 encoded chunk of data ";
    }

    @Override
    protected final boolean execute(final AccessContext context, final StringTokenizer st, final Response response)
    {
        if (!st.hasMoreTokens())
        {
            sendBadRequest(response);
            return false;
        }

        final String filename = st.nextToken();

        try
        {
            // The payload comes from response.outputBuffer; null means nothing was sent.
            final StringBuffer data = response.outputBuffer;

            if (data == null)
            {
                response.setPendingReply(408, "no data to upload");
                return false;
            }

            final SafeFile path = new SafeFile(filename);
            final File destinationfile = path.getFile();

            final String backupname = destinationfile.getAbsolutePath() + ".0";

            final File backup = new File(backupname);

            // An old backup is removed first, because renameTo onto an existing file fails on some
            // platforms; for example, a.txt backs up to a.txt.0.
            if (backup.exists())
                backup.delete();

            // The temporary file, named kipper plus a random part plus upd, sits in the target's
            // directory, so the final rename stays within one directory.
            final File tmpfile
                = File.createTempFile("kipper",
                                      "upd",
                                      destinationfile.getParentFile());

            final FileOutputStream tmpStream = new FileOutputStream(tmpfile);

            final Base64OutputStream decoder
                = new Base64OutputStream(tmpStream, 0);

            final OutputStreamWriter dec = new OutputStreamWriter(decoder);

            dec.write(data.toString());
            dec.flush();
            dec.close();
            tmpStream.close();

            Runtime.getRuntime().gc();

            final SafeFile backupPath = new SafeFile(filename);
            final File orig = backupPath.getFile();

            if (orig.exists())
            {
                if (!orig.renameTo(new File(backupname)))
                {
                    // After a failed rename it waits two seconds and tries once more; a second
                    // failure deletes the temporary file and keeps the original.
                    Thread.sleep(2000);

                    if (!orig.renameTo(new File(backupname)))
                    {
                        tmpfile.delete();
                        response.setPendingReply(408, "Backup of existing file failed. Not replaced.");
                        return false;
                    }
                }
            }

            final SafeFile safePath = new SafeFile(filename);
            final File safeDestination = safePath.getFile();

            Runtime.getRuntime().gc();

            // If this rename fails after the backup, nothing remains under the target name: the
            // old content is in .0 and the temporary file is kept.
            if (!tmpfile.renameTo(safeDestination))
            {
                response.setPendingReply(408, "Can't rename uploaded file to " + safeDestination.getName());
                return false;
            }

            sendOk(response);

        }
        catch (final Exception e)
        {
            response.setPendingReply(408, e.getMessage());
        }

        return false;
    }
}
