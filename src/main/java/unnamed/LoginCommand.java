/*
 * Implements LOGIN. Without arguments it reports the caller's current level as a 210 reply. With a
 * username and password it asks AccessControlStore for a level and, on success, gives the console
 * a new AccessContext at that level along with a 211 reply.
 */
package unnamed;

import com.brinono.cgate.access.AccessControlException;
import com.brinono.cgate.access.AccessNoMatchException;
import com.brinono.cgate.cmd.Command;
import com.brinono.cgate.cmd.Response;
import com.brinono.cgate.sys.AccessContext;
import com.brinono.cgate.sys.ObjectSignature;
import com.brinono.cgate.sys.SysEvent;

import java.util.StringTokenizer;

public final class LoginCommand extends Command 
{
	public LoginCommand()
	{
		accessChecker = new AccessLevel(1);

        setHelp (new String[] {
			"Syntax:  LOGIN  [<username> <password>]",
			"Enter a valid username and password to be allocated the",
			"access level of the username you give.",
			"Leaving out the username and password gives a response indicating",
			"the current access level.",
		});
	}

	public final boolean login (AccessContext ctx, StringTokenizer st, Response rc, Console con)
	{
		AccessContext newctx;
		String user;
        String pass;
        int newlevel;

        user = nextArgument (st);
        if (user == null)
        {
            rc.setPendingReply(210, AccessLevel.levelName(ctx.accessLevel));
            return (false);
        }

        pass = nextArgument (st);
        // A username without a password is a bad request.
        if (pass == null)
            {
            sendBadRequest (rc);
            return false;
            }

        try
        {
            // The lookup runs under a separate AccessContext built with 8, not under the caller's
            // ctx.
            newlevel = AccessControlStore.getAccessLevel
            	(newctx = new AccessContext (8),
            	user, pass);
        }
        catch (AccessNoMatchException ex)
        {
            // No matching credentials gives 422 with no text; other access errors give 408 with
            // their message.
            rc.setPendingReply(422, null);
        	return false;
        }
        catch (AccessControlException ex)
        {
            rc.setPendingReply(408, ex.getMessage());
            return false;
        }

        // Only the console's context is replaced; the ctx passed in stays as it was.
        newctx = new AccessContext (newlevel);
        con.accessContext = newctx;
        rc.setPendingReply(211, AccessLevel.levelName(newlevel));
        // Every path returns false; among these commands only QuitCommand's execute returns true.
        return false;
	}

    @Override
    public final void logCommand (ObjectSignature logId, String commandLine, Response rc)
    {
        // Logs fixed text, so the username and password never reach the event log.
        SysEvent.log
            (9, 761,
             logId, "Command: LOGIN [arguments hidden]");
    }
}
