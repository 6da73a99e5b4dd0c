/*
 * Loads API version entries from api.txt in the directory that ConfigUtil returns for config-path,
 * and appends one ApiVersion per entry to the caller's list. Each entry is a lower-cased name, a
 * version word, and a last-change text that may contain spaces, and '#' starts a comment. An open
 * failure, a read failure or a malformed entry is logged through SysEvent and ends reading, and
 * entries added before that stay in the list.
 */
package unnamed;

import com.brinono.cgate.sys.ObjectSignature;
import com.brinono.cgate.sys.SysEvent;

import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.StreamTokenizer;
import java.util.ArrayList;

public final class ApiVersionFileReader
{
    private static ObjectSignature signature = null;

    /* package */ static void readApiVersions(ArrayList<ApiVersion> apiVersions)
    {
        StreamTokenizer st;
        FileReader in;
        String path = "(unknown)";

        try
        {
            final File file = new File(ConfigUtil.getConfigValue("config-path", "config"), "api.txt");

            path = file.getCanonicalPath();
            in = new FileReader(file);

            st = new StreamTokenizer(in);
        }
        catch (IOException ex)
        {
            SysEvent.log(1, 970,
                           null, "Error accessing api version file " + path);
            return;
        }

        // Characters up to and including space separate tokens, and any other character up to 0xff
        // is part of a word.
        st.resetSyntax();
        st.whitespaceChars(0, 0x20); // = 0-32
        st.wordChars(0x21, 0xff); // all printable
        st.commentChar('#');
        st.slashSlashComments(false);

        // End-of-line tokens let the last-change text stop at the end of its line; the skip step
        // passes over them between entries.
        st.eolIsSignificant(true);

        try
        {
            String apiName;

            int token = st.nextToken();

            while (true)
            {
                // Skip everything up to the next word or the end of the file.
                if (token != StreamTokenizer.TT_WORD && token != StreamTokenizer.TT_EOF)
                {
                    token = st.nextToken();
                    continue;
                }
                if (token == StreamTokenizer.TT_EOF)
                {
                    return;
                }

                apiName = st.sval.toLowerCase();
                token = st.nextToken();

                // A name with nothing after it on its line ends all reading, because the next
                // token is then TT_EOL.
                if (token != StreamTokenizer.TT_WORD)
                {
                    reportSyntaxError(path, apiName);
                    return;
                }

                final String version = st.sval;
                st.whitespaceChars(0x13, 0x13);
                // Space becomes a word character, so the last-change token runs to the end of the
                // line: the line cgate 2.1 fixed login timeout gives lastChange fixed login
                // timeout.
                st.wordChars(0x20, 0xff); // all printable, including space

                token = st.nextToken();

                if (token != StreamTokenizer.TT_WORD)
                {
                    reportSyntaxError(path, apiName);
                    return;
                }

                final String lastChange = st.sval;
                // The narrow rules come back for the next entry, and '#' has to be marked as a
                // comment again because the widened word range had also made it a word character.
                st.whitespaceChars(0, 0x20); // = 0-32
                st.wordChars(0x21, 0xff); // all printable
                st.commentChar('#');
                apiVersions.add(createApiVersion(apiName, version, lastChange));

                token = st.nextToken();
            }
        }
        catch (IOException ex)
        {
            SysEvent.log(1, 936, null,
                           "Error reading api version file: " +
                           path);
            return;
        }
        finally
        {
            // Runs on every path after a successful open, including the early returns after a
            // syntax error.
            try
            {
                in.close();
            }
            catch (IOException ex)
            {
                // Nothing more can be done once reading has finished.
            }
        }
    }

    private static ApiVersion createApiVersion(String apiName, String version, String lastChange)
    {
        return new ApiVersion(apiName, version, lastChange);
    }

    private static void reportSyntaxError(String path, String apiName)
    {
        SysEvent.log(1, 973,
                       null,
                       "Syntax error in api version file: " +
                       path +
                       " for api: " + apiName);
    }
}
