package unnamed;

import com.brinono.cgate.cmd.Command;
import com.brinono.cgate.cmd.Response;
import com.brinono.cgate.sys.AccessContext;

import java.util.StringTokenizer;

// PythonCommand: jpython command stub.
// Parses the command line and responds with 408 (Not available).
final public class PythonCommand extends Command
{
    public PythonCommand()
    {
        accessChecker = new AccessLevel(6);
        setHelp(new String[]{"Syntax:  = ['SP'] <jpython-command>",
            "Send a command to the jpython interpreter",
            " <jpython-command> is the jpython command to send"});
    }

    // execute: builds the argument string but always responds with
    // 408 (Not available).
    @Override
    protected final boolean execute(AccessContext cc, StringTokenizer st, Response resp)
    {
        StringBuffer sb = new StringBuffer(); // The joined command line (not used further).
        // All tokens are consumed, so nothing is left on the tokenizer.
        while (st.hasMoreTokens())
        {
            sb.append(st.nextToken());
            if (st.hasMoreTokens())
            {
                sb.append(" ");
            }
        }

        // The reply is 408 whatever the arguments were. The command requires access level 6.
        resp.setPendingReply(408, "Not available");
        return false;
    }
}
