package unnamed;

import com.brinono.cgate.cmd.Response;
import com.brinono.cgate.project.Project;
import com.brinono.cgate.project.ProjectException;
import com.brinono.cgate.sys.AccessContext;

import java.util.StringTokenizer;

/***
 * Request that a new empty database takes the place of the default project tag
 * root. This effectlivly deletes whatever was there already.
 * 
 * <h3>CIS format</h3>
 * 
 * <h4>Request:</h4>
 * 
 * <pre>
 * dbnew [&lt;address&gt;]
 * </pre>
 * 
 * <h4>Response:</h4>
 * 
 * <pre>
 * &lt;int&gt;
 * </pre>
 * 
 * where
 * 
 * <table border=1 cellspacing=0 cellpadding=5>
 * <tr>
 * <td>int</td>
 * <td>Response code</td>
 * </tr>
 * <tr>
 * <td>408</td>
 * <td>Project not found</td>
 * </tr>
 * </table>
 */
public final class NewProjectCommand extends AbstractDbCommand
{
    public NewProjectCommand()
    {
        accessChecker = new AccessLevel(4);

        CommandRegistry.registerCommand("dbnew", this);
    }

    /**
     * The address argument is never read; the project of the caller's principal is always the
     * target.
     */
    @Override
    public final boolean execute(final AccessContext ac, final StringTokenizer st, final Response rsp)
    {
        // the address parameter is ignored
        // the implementation always accesses the root

        try
        {
            final Project gatewayProject = ProjectRegistry.getProject(ac
                    .getPrincipal());

            // The project's database is replaced with a new empty TagDbFileStore. Its previous
            // contents are not saved by this command.
            gatewayProject.setTagDatabase(new TagDbFileStore());

            sendOk(rsp);
        }
        catch (final ProjectException e)
        {
            // Every ProjectException is reported as "Project not found", whatever its cause.
            rsp.setPendingReply(408, "Project not found");
        }
        return false;
    }

}
