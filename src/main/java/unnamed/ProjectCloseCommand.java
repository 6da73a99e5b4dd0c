/*
 * Closes a project on the server. execute splits the arguments into options, picks out the /force
 * and /strict flags and an optional project name, and falls back to the session principal when no
 * usable name is given. It then asks ProjectRegistry to release that project. When the closed
 * project is the principal's own, the principal is cleared to an empty string.
 */
package unnamed;

import com.brinono.cgate.cmd.Response;
import com.brinono.cgate.project.ProjectException;
import com.brinono.cgate.sys.AccessContext;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.StringTokenizer;

/**
 * Closes a project on the server.
 * 
 */
public final class ProjectCloseCommand extends ProjectCommand {
	/**
	 * Create the PROJECT CLOSE command.
	 */
	public ProjectCloseCommand() {
		super();

		name = "Close a project on the server";
	}

	// Inherited from Command.
	@Override
	protected final boolean execute(AccessContext context,
			StringTokenizer args, Response response) {
		String oldName = null;
		String currentProject = context.getPrincipal();

		boolean force = false;
		boolean strict = false;

		if ((args != null) && args.hasMoreTokens()) {
			final ArrayList opts = splitArguments(args);

			for (final Iterator it = opts.iterator(); it.hasNext();) {
      
				final String opt = (String) it.next();

				// Each flag stays true once any option matches it, ignoring case, so flags may
				// appear anywhere and in any order.
				force = (force ? force : opt.equalsIgnoreCase("/force"));
				strict = (strict ? strict : opt.equalsIgnoreCase("/strict"));
			}

			// Only the first option can be the name. For "/force MyProj" the first option is a
			// flag, so the name stays null and the principal is used.
			if ((opts.size() > 0)
					&& !((String) opts.get(0)).equalsIgnoreCase("/force")
					&& !((String) opts.get(0)).equalsIgnoreCase("/strict")) {
				oldName = (String) opts.get(0);
			}
		}

		if ((oldName == null) || oldName.startsWith("@")
				|| oldName.startsWith("//@")) {
			oldName = currentProject;
		}

		if (oldName == "") {
			response.setPendingReply(
					408,
					"Project close failed: No project name provided.");
			return false;
		}

		try {
			ProjectRegistry.releaseProjectByName(oldName, context, force, strict);

			if (oldName.equalsIgnoreCase(currentProject)) {
				String empty = "";
				AccessContext ac = context;
				ac.principal = empty;
			}

			sendOk(response);
		} catch (ProjectException pe) {
			response.setPendingReply(408, "Project close failed: " + pe.getMessage());
		}

		return false;
	}
}
