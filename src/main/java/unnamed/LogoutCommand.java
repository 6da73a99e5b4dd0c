/*
 * Implements LOGOUT through a static method that works on the console rather than on an access
 * context and always returns false; the log entry is fixed text with no arguments.
 */
package unnamed;

import com.brinono.cgate.cmd.Command;
import com.brinono.cgate.cmd.Response;
import com.brinono.cgate.sys.AccessContext;
import com.brinono.cgate.sys.ObjectSignature;
import com.brinono.cgate.sys.SysEvent;

public final class LogoutCommand extends Command 
{
	public LogoutCommand()
	{
		accessChecker = new AccessLevel(1);

        setHelp (new String[] {
			"Syntax:  LOGOUT",
			"Logs out of the current access level.",
		});
	}

	public static boolean logout (Response rc, Console con)
	{
		AccessContext ctx;

		con.getMethodDescriptions();
		// Read after the console call, not before, so the reply reflects the console's state once
		// that call returns.
		ctx = con.accessContext;
        // The reply names whatever level the reset (getMethodDescriptions) left, not a fixed one.
        rc.setPendingReply(211, AccessLevel.levelName(ctx.accessLevel));
		return (false);
	}

    @Override
    public final void logCommand (ObjectSignature logId, String commandLine, Response rc)
    {
        SysEvent.log
            (9, 761,
             logId, "Command: LOGOUT");
    }
}
