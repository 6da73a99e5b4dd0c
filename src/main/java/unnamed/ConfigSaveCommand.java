/*
 * Saves configuration for a destination word, "global", "project" or "all", matched without regard
 * to case. Any other word or no word gives a bad-request reply. An optional second token names the
 * file for the global save. "all" runs both steps, and OK is sent only if no step failed; each
 * failure queues its own 408 reply instead.
 */
package unnamed;

import com.brinono.cgate.cmd.Command;
import com.brinono.cgate.cmd.Response;
import com.brinono.cgate.config.ConfigException;
import com.brinono.cgate.project.Project;
import com.brinono.cgate.project.ProjectException;
import com.brinono.cgate.sys.AccessContext;

import java.util.StringTokenizer;

/**
 * <code>all</code>/<code>global</code>/<code>project</code> [ <FILENAME> ]
 * Save the configuration.
 */
public final class ConfigSaveCommand extends Command {
    public ConfigSaveCommand() {
        accessChecker = new AccessLevel(4);
    }

    @Override
    protected final boolean execute(AccessContext context, StringTokenizer args, Response response) {
        if (!args.hasMoreTokens()) {
            sendBadRequest(response);
            return false;
        }

        String destination = args.nextToken();
        if (!destination.equalsIgnoreCase("global")
                && !destination.equalsIgnoreCase("project")
                && !destination.equalsIgnoreCase("all")) {
            sendBadRequest(response);
            return false;
        }

        // The file name applies only to the global save; null is passed on as is and shown as
        // "<default>" in the failure text.
        String globalOptionFile = null;
        if (args.hasMoreTokens()) {
            globalOptionFile = args.nextToken();
        }

        // Cleared by any failing step, so OK means every requested step succeeded.
        boolean saved = true;
        Project project;
        String projectId = context.getPrincipal();
        try {
            // The project is looked up even for "global"; a missing project only matters in the
            // project step.
            project = ProjectRegistry.getProject(projectId);
        } catch (ProjectException e) {
            project = null;
        }

        if (destination.equalsIgnoreCase("global") || destination.equalsIgnoreCase("all")) {
            try {
                ConfigStore.global.save(globalOptionFile);
                saved = true;
            } catch (ConfigException e) {
                if (globalOptionFile == null) {
                    globalOptionFile = "<default>";
                }
                saved = false;
                response.setPendingReply(408,
                        "Global config save to " + globalOptionFile + " failed:" + e.getMessage());
            }
        }

        if (destination.equalsIgnoreCase("project") || destination.equalsIgnoreCase("all")) {
            try {
                if (project != null) {
                    // The project step is carried out by calling onStart on the principal's
                    // project; a ProjectException from it gives 408.
                    project.onStart();
                } else {
                    // Asking to save "project" or "all" with no project for the principal counts
                    // as a failure.
                    saved = false;
                    response.setPendingReply(408, "No project in use");
                }
            } catch (ProjectException e) {
                saved = false;
                response.setPendingReply(408,
                        "Config save to project failed: " + e.getMessage());
            }
        }

        if (saved) {
            sendOk(response);
        }
        return false;
    }
}
