/*
 * Starts a project through ProjectRegistry.startProject. It uses the first token as the name, or
 * the session principal when no name is given or the name begins with "@" or "//@".
 */
package unnamed;

import com.brinono.cgate.cmd.Response;
import com.brinono.cgate.project.ProjectException;
import com.brinono.cgate.sys.AccessContext;

import java.util.StringTokenizer;

public final class ProjectStartCommand extends ProjectCommand {
	public ProjectStartCommand() {
		super();
		name = "Start a project";
		setHelp(new String[] { "syntax: PROJECT START [ <project-name> ]",
				"Start a project on the server.",
				" <project-name> (optional) is the name of the project to start" });
	}

	@Override
	protected final boolean execute(AccessContext context, StringTokenizer args, Response response) {
		String projectName = null;
		
		// Only the first token is read; further tokens are ignored.
		if (args != null && args.hasMoreTokens())
			projectName = args.nextToken();
		
		if (projectName == null || projectName.startsWith("@") || projectName.startsWith("//@"))
			projectName = context.getPrincipal();
		
		try {
			ProjectRegistry.startProject(projectName);
			sendOk(response);
		} 
		catch (ProjectException pe) {
			// A ProjectException gives a 408 reply prefixed "Project start failed: "; on success
			// OK is sent.
			response.setPendingReply(408, (new StringBuilder("Project start failed: ")).append(pe.getMessage()).toString());
		}
		
		return false;
	}
}
