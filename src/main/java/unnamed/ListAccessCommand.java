package unnamed;

import com.brinono.cgate.access.AccessControlException;
import com.brinono.cgate.cmd.Command;
import com.brinono.cgate.cmd.Response;
import com.brinono.cgate.sys.AccessContext;

import java.util.StringTokenizer;
import java.util.Vector;

/**
 * Handle the "ACCESS LIST" command (List currently loaded access
 * control entries results).
 */
public final class ListAccessCommand extends Command
{
    /**
     * Construct a new ACCESS LIST command
     */
    public ListAccessCommand() {
        super();
        // Requires access level 4, the same level used by ACCESS LOAD and ACCESS SAVE.
        this.accessChecker = new AccessLevel(4);
        this.name = "List current access control entries";
        this.setHelp(new String[] {
            "Syntax:  ACCESS LIST",
            "List current access control entries" });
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
	Vector aentries;

	try {
	    // The entry list depends on the caller's context; a lookup failure is reported as error
	    // 408 and nothing is listed.
	    aentries = AccessControlStore.getEntriesFor(ctx);
	} catch (AccessControlException ace) {
	    resp.setPendingReply(408, "Exception: " + ace.getMessage());
	    return false;
	}

	// nothing to list
	if (aentries.size() <= 0) {
	    // An empty list is reported with the same 408 code as a failure, not as an empty success.
	    resp.setPendingReply(408, "No access control entries");
	    return false;
	}

	for (int i = 0; i < aentries.size(); i++) {
	    AccessEntry ace = (AccessEntry)aentries.get(i);
	    // Line numbers are one-based, so the first entry prints as "line=1", while the Vector
	    // index starts at 0.
	    resp.setPendingReply(135, "line=" + Integer.toString(i+1) + " " + "entry=" + 
		ace.toString());
	}
	return false;
    }
}
