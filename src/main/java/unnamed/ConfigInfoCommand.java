package unnamed;

import com.brinono.cgate.cmd.Command;
import com.brinono.cgate.cmd.Response;
import com.brinono.cgate.config.ConfigException;
import com.brinono.cgate.project.Project;
import com.brinono.cgate.project.ProjectException;
import com.brinono.cgate.sys.AccessContext;

import java.util.Iterator;
import java.util.StringTokenizer;

/**
 * Reports value, description, default, scope and update mode as a block of 304 lines. Access level
 * 3 is required.
 */
public final class ConfigInfoCommand extends Command {


    public ConfigInfoCommand() {
        this.accessChecker = new AccessLevel(3);
    }

    /**
     * Execute the specified command arguments.
     *
     * @param accessContext the access context
     * @param tok		    the tokens from the command.
     * @param response      the results of the command
     * @return always false
     */
    @Override
    protected final boolean execute(AccessContext accessContext, StringTokenizer tok, Response response) {
        if (tok.hasMoreTokens()) {
            final String parameter = tok.nextToken();
            final String projectName = accessContext.getPrincipal();

            Project project;
            try {
                project = ProjectRegistry.getProject(projectName);
            } catch (ProjectException ex) {
                project = null;
            }

            if (parameter.equals("*")) {
                final Iterator parameters = ConfigStore.parameters.keyIterator();
                while (parameters.hasNext()) {
                    final String name = (String) parameters.next();
                    // Every registered name gets its own reply. Names that are obsolete or missing
                    // produce a 408 line in place of their block.
                    describeParameter(name, project, response);
                }
            } else {
                describeParameter(parameter, project, response);
            }
        } else {
            sendBadRequest(response);
        }

        return false;
    }

    /**
     * Report the details of a parameter.
     *
     * @param parameterName the name of the parameter.
     * @param contextProject the context (instance) project
     * @param response      the response to set the results of the command
     */
    private static void describeParameter(String parameterName, Project contextProject, Response response) {

        /* Get the value.  As we can come *to* this method due to the use of the
         * iterator, the parameter is not guaranteed to exist at the
         * project-overridden or default level, or not even exist at all.
         * Therefore, we need to test for its existence before getting the
         * value. */
        String value;
        if (contextProject != null) {
            if (ConfigStore.parameters.hasParameter(parameterName)) {
                ConfigItem proj = contextProject.getConfigParameter(parameterName);
                value = proj.value;
            } else {
                response.setPendingReply(408, "config parameter not found");
                return;
            }

            if (value == null) {
                value = "";
            }
        } else {
            if (ConfigStore.parameters.hasParameter(parameterName)) {
                value = ConfigUtil.getConfigValue(parameterName, null);
            } else {
                response.setPendingReply(408, "config parameter not found");
                return;
            }
            if (value == null) {
                value = "";
            }
        }

        // Starts as null so a failed lookup falls into the 408 branch below instead of being
        // dereferenced.
        ConfigItem parameterConfigObject = null;
        try {
            parameterConfigObject = ConfigStore.parameters.getParameter(parameterName);
        } catch (ConfigException ex) {
            response.setPendingReply(408, "config parameter not found");
        }

        // Obsolete parameters are hidden, even though their value was already resolved above.
        if ((parameterConfigObject == null) || (parameterConfigObject.isObsolete())) {
            response.setPendingReply(408, "config parameter not found");

        } else {
            response.setPendingReply(304, "parameter=" + parameterConfigObject.name);
            response.setPendingReply(304, "value=" + value);
            response.setPendingReply(304, "description=" + parameterConfigObject.originalValue);

            // A null default is printed as "defaultValue=" rather than "defaultValue=null".
            String defValue = parameterConfigObject.defaultValue;
            if (defValue == null) {
                defValue = "";
            }
            response.setPendingReply(304, "defaultValue=" + defValue);
            response.setPendingReply(304, "scope=" + parameterConfigObject.getScopeName());
            response.setPendingReply(304, "effective=" + parameterConfigObject.getUpdateModeName());
        }
    }
}
