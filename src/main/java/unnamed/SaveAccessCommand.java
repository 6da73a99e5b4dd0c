package unnamed;

import com.brinono.cgate.access.AccessControlException;
import com.brinono.cgate.cmd.Command;
import com.brinono.cgate.cmd.Response;
import com.brinono.cgate.sys.AccessContext;

import java.util.StringTokenizer;

/**
 * Handle the "ACCESS SAVE" command (Saves an access control file
 * from the current access control list).
 */
public final class SaveAccessCommand extends Command
{
    /**
     * Construct a new ACCESS SAVE command
     */
    public SaveAccessCommand() {
        super();
        // Writing the access file needs access level 4, matching ACCESS LOAD.
        this.accessChecker = new AccessLevel(4);
        this.name = "Save an access control file from the current access " +
	    "control list.";
        this.setHelp(new String[] {
            "Syntax:  ACCESS SAVE [<filename>]",
            "Save an access control file from the current access " +
	        "control list.",
            " <filename> is the name of the file to save, relative to the " +
	        "directory",
            " given in the config-path variable.  If no filename is given, " +
	        "the access file",
            " given by the access-control-file parameter is used."
        });
    }

    /**
     * Execute a command that was tokenized in the tok object
     *
     * @param ctx the user's access context
     * @param tok the parameters to the command.
     * @param resp the Response object to provide results to.
     * @return always false
     */
    @Override
    protected final boolean execute(AccessContext ctx, StringTokenizer tok, 
	Response resp) {
	String filename = null;
	// Only the first token is taken as the filename and extra tokens are dropped. A missing token
	// leaves filename null, which the help text says falls back to the access-control-file
	// parameter.
	if (tok.hasMoreTokens())
	    filename = tok.nextToken();

	try {
	    AccessControlStore.saveAccessFile(filename);
	    // OK is sent only when save completes without an exception; a failure sends a single 408
	    // line carrying the exception message.
	    this.sendOk(resp);
	} catch (AccessControlException ace) {
	    resp.setPendingReply(408, "Access save failed: " + ace.getMessage());
	}
	// Returns false on both paths, so the result does not signal whether the save succeeded.
	return false;
    }
}
