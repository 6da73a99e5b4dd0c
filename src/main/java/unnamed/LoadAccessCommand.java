package unnamed;

import com.brinono.cgate.access.AccessControlException;
import com.brinono.cgate.cmd.Command;
import com.brinono.cgate.cmd.Response;
import com.brinono.cgate.sys.AccessContext;

import java.util.StringTokenizer;

/**
 * Handle the "ACCESS LOAD" command (Loads an access control file
 * in as the current access control list).
 */
public final class LoadAccessCommand extends Command
{
    /**
     * Construct a new ACCESS LOAD command
     */
    public LoadAccessCommand() {
        super();
        // Loading replaces the current list, so it needs access level 4.
        this.accessChecker = new AccessLevel(4);
        this.name = "Load an access control file in as the current access " +
	    "control list.";
        this.setHelp(new String[] {
            "Syntax:  ACCESS LOAD [<filename>]",
            "Load an access control file in as the current access " +
		"control list.",
            " <filename> is the name of the file to load, relative to the " +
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
	// Only the first token is used as the filename and any further tokens are ignored. With no
	// token, null is passed on, which the help text says selects the access-control-file
	// parameter.
	if (tok.hasMoreTokens())
	    filename = tok.nextToken();

	try {
	    AccessControlStore.loadAccessFile(filename);
	    // OK is sent only after load returns without throwing; a failed load sends 408 instead,
	    // never both.
	    this.sendOk(resp);
	} catch (AccessControlException ace) {
	    resp.setPendingReply(408, "Access load failed: " + ace.getMessage());
	}
	// Returns false on success and on failure alike.
	return false;
    }
}
