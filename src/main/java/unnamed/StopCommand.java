/*
 * Implements STOP <command-id>: finds the Response registered under that id in the caller's
 * console and sets its stopRequested flag. It does not wait for or check that the command actually
 * stops. Any failure, such as a missing console or an unknown id, is reported as 408 with the
 * exception's message.
 */
package unnamed;

import com.brinono.cgate.cmd.Command;
import com.brinono.cgate.cmd.CommandInterfaceException;
import com.brinono.cgate.cmd.Response;
import com.brinono.cgate.sys.AccessContext;

import java.util.StringTokenizer;

final class StopCommand extends Command
{
    StopCommand()
    {
        accessChecker = new AccessLevel(3);

        setHelp(new String[] {
            "Syntax:  STOP <command-id>",
            "Stops a backgrounded command if the command can be stopped",
            " <command-id> is the id of the command to be stopped.",
        });
    }

    @Override
    protected final boolean execute (AccessContext ctx,
        StringTokenizer st, Response rc)
    {
        String idString;

        // A missing id is a bad request.
        if (!st.hasMoreTokens())
        {
            sendBadRequest (rc);
            return false;
        }

        idString = st.nextToken();
        if(idString == null)
        {
            rc.setPendingReply(401, null);
            return false;
        }

        try
        {
            // Without a console there is no table of running responses to search.
            if (rc.session == null)
                throw new CommandInterfaceException("Stop not available");
            Console con = rc.session;
            if (idString == null)
                throw new CommandInterfaceException("No command Id given");
            Response target = con.responses.get(idString);
            if (target == null)
                throw new CommandInterfaceException("Bad ID, or no command found");
            // Sets only the flag on the target response; the reply to the STOP caller stays
            // whatever rc already held.
            target.stopRequested = true;
        }
        catch (Exception ex)
        {
            rc.setPendingReply(408, "Stop failed: " + ex.getMessage());
        }

        return false;
    }
}
