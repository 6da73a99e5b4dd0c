package unnamed;

import com.brinono.cgate.cmd.Response;
import com.brinono.cgate.project.Project;
import com.brinono.cgate.project.ProjectException;
import com.brinono.cgate.sys.AccessContext;

import java.util.StringTokenizer;

/**
 * The command to create a tag database.
 */
public final class DbCreateCommand extends AbstractDbCommand {

	/**
	 * Constructor - registers the command with the Command Registry.
	 */
	public DbCreateCommand() {
		accessChecker = new AccessLevel(4);
		CommandRegistry.registerCommand("dbcreate", this);
	}

	/** Executes the command, returns 4xx on error, 200 on success.
	 *
	 * @param  ctx  The context in which the command is running.
	 * @param  tok  The arguments (none) to the command.
	 * @param  rsp  The response channel for sending the status/response.
	 * @return  Always false.
	 *
	 */
	@Override
	public final boolean execute(AccessContext ctx, StringTokenizer tok, Response rsp) {
		// can be applied to a not existing DB or existing empty DB
		// so do not search for DB
		CGateTagDatabase targetDB = CGateTagDatabase.create();
		String netName = ctx.getPrincipal();
		try {
			// The new database is attached before initialisation.
			Project projTmp = ProjectRegistry.getProject(netName);
			projTmp.setTagDatabase(targetDB);
		} catch (ProjectException e) {
			rsp.setPendingReply(408, "Project not found");
			return false;
		}
		try {
			// Initialisation uses the project name from the context, not any argument, because the
			// command takes none.
			targetDB.initialise(netName);
		} catch (Exception e) {
			rsp.setPendingReply(443, "Error creating tag database: " + e.getMessage());
			return false;
		}

		sendOk(rsp);
		return false;
	}

}
