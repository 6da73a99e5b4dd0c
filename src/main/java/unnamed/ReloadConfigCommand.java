/*
 * Command that reloads the global config, the current project's config, or both, as chosen by its
 * first token. An optional second token names the global config file, and the project is looked up
 * from the caller's principal. Problems are queued as 408 replies, and execute always returns
 * false.
 */
package unnamed;

import com.brinono.cgate.cmd.Command;
import com.brinono.cgate.cmd.Response;
import com.brinono.cgate.config.ConfigException;
import com.brinono.cgate.project.Project;
import com.brinono.cgate.project.ProjectException;
import com.brinono.cgate.sys.AccessContext;

import java.util.Iterator;
import java.util.StringTokenizer;

public final class ReloadConfigCommand extends Command {

	public ReloadConfigCommand() {
		super();
		this.accessChecker = new AccessLevel(4);
	}

	/**
	 * Reloads the designated configs
	 */
	@Override
	protected final boolean execute(AccessContext ctx, StringTokenizer p, Response response) {
		if (p.hasMoreTokens()) {
			String target = p.nextToken();
			String fileName = null;
			if (p.hasMoreTokens()) {
				fileName = p.nextToken();
			}
			// A failed lookup is treated as no project, which matters only for the project and all
			// targets.
			Project proj; // no problem if it is null
			String projectName = ctx.getPrincipal();
			try {
				proj = ProjectRegistry.getProject(projectName);
			} catch (ProjectException e1) {
				proj = null;
			}
			if (target.equalsIgnoreCase("global") || target.equalsIgnoreCase("project") || target.equalsIgnoreCase("all")) {
				boolean failed = false;
				if (target.equalsIgnoreCase("global") || target.equalsIgnoreCase("all")) {
					try {
						MethodResult r;
						// Each load message becomes its own 408 reply and marks failure; an OK is
						// sent for the global part only when there are no messages.
						if ((r = ConfigStore.instance.loadConfig(fileName, false, true)).messages != null && r.messages.size() > 0) {
							for (Iterator i = r.messages.iterator(); i.hasNext(); ) {
								response.setPendingReply(408, (String)i.next());
								failed = true;
							}
						}
						else {
							sendOk(response);
						}
					} 
					catch (ConfigException e) {
						response.setPendingReply(408, "Global config load from " + fileName + " failed:" + e.getMessage());
						failed = true;
					}
				}
				if (target.equalsIgnoreCase("project") || target.equalsIgnoreCase("all")) {
					try {
						if (proj != null) {
							// The project part works through onStop. With target all, its OK is
							// skipped if the global part failed; when both succeed, two OK replies
							// are sent.
							proj.onStop();
							if (!failed)
								sendOk(response);
						}
						else {
							response.setPendingReply(408, "No project in use");
						}
					}
					catch (ProjectException e1) {
						response.setPendingReply(408, "Config load from project failed: " + e1.getMessage());
					}
				}
			}
			else {
				sendBadRequest(response);
			}
		}
		else {
			// no more parameters
			sendBadRequest(response);
		}
		return false;
	}
}
