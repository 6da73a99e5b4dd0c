package unnamed;

import com.brinono.cgate.cmd.Response;
import com.brinono.cgate.project.Project;
import com.brinono.cgate.sys.AccessContext;

import java.net.URL;
import java.util.StringTokenizer;

/***
 * Perform a database load.
 * 
 * <h3>CIS format</h3>
 * 
 * <h4>Request:</h4>
 * 
 * <pre>
 * dbload &lt;url&gt;
 * </pre>
 * 
 * where &lt;url&gt; is a complete URL of the file target containing the tag database.
 * 
 * <h4>Response:</h4>
 * 
 * <table border=1 cellpadding=5>
 * <tr>
 * <td>442</td>
 * <td>Error reading tag database</td>
 * </tr>
 * </table>
 */
public final class LoadCommand extends AbstractDbCommand
{
    public LoadCommand()
    {
        accessChecker = new AccessLevel(3);
        CommandRegistry.registerCommand("dbload", this);
    }

    // This command imports the database to use for the project.

    @Override
    public final boolean execute(final AccessContext ac, final StringTokenizer st, final Response rsp)
    {
        final String url = nextArgument(st);
        if (url == null)
        {
            sendBadRequest(rsp);
            return false;
        }

        try
        {
            // import the file as a new database
            // get a URL object at the file URL location
            final URL location = new URL(url);
            // Get the requested project
            final Project gatewayProject = ProjectRegistry.getProject(ac
                    .getPrincipal());

            // create a new empty database; it replaces the project's only once it has loaded
            CGateTagDatabase cgtd = CGateTagDatabase.create();

            cgtd.loadNamedUrl(gatewayProject.name3, location);

            gatewayProject.setTagDatabase(cgtd);
        }
        catch (Exception ex)
        {
            rsp.setPendingReply(442, "Error reading tag database: " + ex.getMessage());
            return false;
        }

        sendOk(rsp);

        return false;
    }
}
