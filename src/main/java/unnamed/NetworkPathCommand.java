package unnamed;

import com.brinono.cgate.cmd.Response;
import com.brinono.cgate.sys.AccessContext;
import com.brinono.cgate.tag.PathDiscoverException;
import com.brinono.cgate.tag.TagAddressException;
import com.brinono.cgate.tag.model.Network;

import java.util.StringTokenizer;

/**
 * Command to pass the routing of group addresses involving an (SAL) across several
 * routing networks via cgate.  Replies with a network path of OIDs.
 * 
 * <h3>CIS format</h3>
 * 
 * <h4>Request:</h4>
 * 
 * <pre>
 * dbnetworkpath &lt;startnet&gt; &lt;endgroup&gt; [format]
 * </pre>
 * 
 * <table border=1 cellspacing=0 cellpadding=5>
 * <tr>
 * <td>&lt;network&gt;</td>
 * <td>Starting network address in decimal</td>
 * </tr>
 * <tr>
 * <td>&lt;endgroup&gt;</td>
 * <td>End group address in full</td>
 * </tr>
 * <tr>
 * <td>[format]</td>
 * <td>Optional format specifier, defaults to OID if omitted</td>
 * </tr>
 * </table>
 * 
 * <h4>Allowable response codes:</h4>
 * 
 * <table border=1 cellpadding=5>
 * <tr>
 * <td>136</td>
 * <td>Compact path</td>
 * </tr>
 * <tr>
 * <td>137</td>
 * <td>OID list entry</td>
 * </tr>
 * <tr>
 * <td>401</td>
 * <td>Bad query</td>
 * </tr>
 * <tr>
 * <td>408</td>
 * <td>Network path discovery failed</td>
 * </tr>
 * </table>
 */
public final class NetworkPathCommand extends AbstractDbCommand
{
    public NetworkPathCommand()
    {
        accessChecker = new AccessLevel(4);
        CommandRegistry.registerCommand("dbnetworkpath", this);
    }

    @Override
    public final boolean execute(final AccessContext ac, final StringTokenizer st, final Response rsp)
    {
        String startNet = nextArgument(st), endGroup, format;

        if (startNet == null)
        {
            sendError(rsp, "No starting network given");
            return false;
        }

        endGroup = nextArgument(st);

        if (endGroup == null)
        {
            sendError(rsp, "No ending address given");
            return false;
        }

        // A format other than "compact" or "oid" is ignored and leaves the OID list as the output.
        boolean compact = false;

        // E.g. dbnetworkpath 1 02/10/1

        if ((format = nextArgument(st)) == null)
        {
            compact = false; // default
        }
        else if (format.equalsIgnoreCase("compact"))
        {
            compact = true;
        }
        else if (format.equalsIgnoreCase("oid"))
        {
            compact = false;
        }

        // Trying to look up network path fails if no database is loaded.
        // The response should be something indicating the dataase doesn't esist.

        CGateTagDatabase database = TagDatabaseRegistry.resolveDatabase(ac.getPrincipal(), startNet);
        if (database == null)
        {
            replyNoTagDatabase(rsp);
            return false;
        }

        // Sanity checks completed (for the moment) get the good stuff

        final NetworkPathFinder pathFinder = new NetworkPathFinder(database);

        try
        {
            // A bad address raises TagAddressException, which is answered with 401. A failed
            // search raises PathDiscoverException, which is answered with 408.
            pathFinder.discoverPaths(startNet, endGroup);
            if (compact)
            {
                // Compact output is a single 136 line holding the whole path.
                rsp.setPendingReply(136, pathFinder.getBestPath().getAddressPath());
            }
            else
            {
                // list the OID of each network along the path
                final NetworkPath path = pathFinder.getBestPath();
                // An empty path is reported as a 408 failure rather than as an empty list.
                if (path.networks.size() <= 0)
                {
                    throw new PathDiscoverException("Empty path");
                }
                // Every OID is collected before any 137 line is queued. A null network therefore
                // produces only the 408 reply, with no partial list.
                final String[] list = new String[path.networks.size()];
                for (int i = 0; i < path.networks.size(); i++)
                {
                    final Network network = path.networks.get(i);
                    if (network == null)
                    {
                        throw new PathDiscoverException("Bad network in path");
                    }
                    list[i] = network.getOID();
                }

                for (int i = 0; i < list.length; i++)
                {
                    rsp.setPendingReply(137, list[i]);
                }
            }
        }
        catch (TagAddressException ex)
        {
            rsp.setPendingReply(401, ex.getMessage());
        }
        catch (PathDiscoverException ex)
        {
            rsp.setPendingReply(408, "Network path discovery failed: " + ex.getMessage());
        }

        return false;
    }

}
