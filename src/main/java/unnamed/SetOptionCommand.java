/*
 * Sets a configuration option from a name token, taking the rest of the line as the value, at
 * access level 4. The value is scoped to the caller's project when the principal maps to one, and
 * otherwise gets a null scope. Unknown or obsolete options are refused with 408.
 */
package unnamed;

import com.brinono.cgate.cmd.Command;
import com.brinono.cgate.cmd.Response;
import com.brinono.cgate.config.ConfigException;
import com.brinono.cgate.project.Project;
import com.brinono.cgate.project.ProjectException;
import com.brinono.cgate.sys.AccessContext;

import java.util.StringTokenizer;

public final class SetOptionCommand extends Command
{
    public SetOptionCommand()
    {
        accessChecker = new AccessLevel(4);
    }

    @Override
    protected final boolean execute(final AccessContext context, final StringTokenizer st, final Response response)
    {
        if (!st.hasMoreTokens())
        {
            sendBadRequest(response);
            return false;
        }

        final String variable = st.nextToken();
        final String value    = readRemainder(st);

        ContextHolder holder;

        try
        {
            // A ProjectException counts as having no project, not as a failure.
            holder = ProjectRegistry.getProject(context.getPrincipal());
        }
        catch (final ProjectException pe)
        {
            holder = null;
        }

        ConfigValues panId = null;

        if (holder != null)
        {
            final Project project = (Project)holder;
            panId = holder.context;
        }
        
        try
        {
            // The obsolete check runs before setValue, so an obsolete option is never written.
            if (ConfigStore.instance.getItem(variable).isObsolete())
            {
                response.setPendingReply(408, "Can't set an obsolete option.");
                return false;
            }
        }
        catch (final ConfigException ce)
        {
            response.setPendingReply(408, "config parameter not found");
            return false;
        }

        try
        {
            ConfigStore.instance.setValue(variable, value, panId);
            sendOk(response);
        }
        catch (final ConfigException ce)
        {
            // Any ConfigException from setValue is returned with its own message.
            response.setPendingReply(408, ce.getMessage());
        }

        return false;
    }
}
