/*
 * Answers a configuration query with one 303 reply of the form name=value per parameter, or 408
 * when a named parameter is unknown or obsolete. execute maps the principal to a project, or to
 * null if none is registered. It then walks every registered name for "*" or checks a single name.
 * reportParameter takes each value from the project or from ConfigUtil.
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

public final class GetConfigCommand extends Command {
  public GetConfigCommand() {
    this.accessChecker = new AccessLevel(4);
  }

  @Override
  protected final boolean execute(AccessContext accessContext, StringTokenizer tok, Response response) {
    if(tok.hasMoreTokens()) {
      final String parameter = tok.nextToken();
      final String projectName = accessContext.getPrincipal();
      Project project;
      try {
        // A principal with no project is not an error; null makes reportParameter report global
        // values.
        project = ProjectRegistry.getProject(projectName);
      } catch(ProjectException unused) {
        project = null;
      }

      if(parameter.equals("*")) {
        final Iterator parameters = ConfigStore.parameters.keyIterator();
        while(parameters.hasNext()) {
          final String parameterName = (String)parameters.next();
          try {
            final ConfigItem configItem = ConfigStore.parameters.getParameter(parameterName);
            // In the "*" listing, items whose shouldApply is false get no reply. A ConfigException
            // on one name is swallowed, so the remaining names are still listed.
            if(configItem.shouldApply()) {
              ConfigUtil.getConfigValue(parameterName, null);

              if(!configItem.isObsolete())
                reportParameter(parameterName, project, response);
            }
          } catch(ConfigException unused) {
          }
        }
      } else {
        try {
          final ConfigItem configItem = ConfigStore.parameters.getParameter(parameter);
          if(!configItem.isObsolete()) {
            reportParameter(parameter, project, response);
          } else {
            // Obsolete parameters get the same reply as unknown ones, so callers never see them.
            response.setPendingReply(408, "config parameter not found");
            return false;
          }
        } catch(ConfigException unused) {
          response.setPendingReply(408, "config parameter not found");
        }
      }
    } else {
      sendBadRequest(response);
    }

    return false;
  }

  private static void reportParameter(String parameterName, Project contextProject, Response response) {
    String value;
    if(!ConfigStore.parameters.hasParameter(parameterName)) {
      response.setPendingReply(408, "config parameter not found");
    } else {
      if(contextProject != null) {
        String defaultValue = null;
        // project-level settings, when present, decide whether the project defines the parameter
        final boolean definedForProject;
        // A project with its own context uses its item only for names defined there and otherwise
        // falls back to the global value. Without a context the earlier registry check has already
        // passed, so the project's item is used.
        if(contextProject.context != null) {
          definedForProject = contextProject.context.hasParameter(parameterName);
        } else {
          definedForProject = ConfigStore.parameters.hasParameter(parameterName);
        }
        if(definedForProject) {
          ConfigItem proj = contextProject.getConfigParameter(parameterName);
          value = proj.value;
        } else {
          defaultValue = ConfigUtil.getConfigValue(parameterName, null);
          value = defaultValue;
        }

        // A parameter with no value, such as secure.bind-address with its null default, prints as
        // "secure.bind-address=".
        if(value == null) {
          value = "";
        }

        response.setPendingReply(303, parameterName+"="+value);
      } else {
        value = ConfigUtil.getConfigValue(parameterName, null);
        if(value == null) {
          value = "";
        }

        response.setPendingReply(303, parameterName+"="+value);
      }
    }

  }
}
