/*
 * Handles NET PROJECT_IDENTIFY. It reads exactly one interface argument and passes it, together
 * with the command's Response, to a new TopologyExplorer. A bad or extra argument ends the command
 * before any exploring. A TopologyException becomes a 408 reply carrying the exception text.
 */
package unnamed;

import com.brinono.cgate.cbus.topology.TopologyException;
import com.brinono.cgate.cmd.Command;
import com.brinono.cgate.cmd.Response;
import com.brinono.cgate.sys.AccessContext;

import java.util.StringTokenizer;

public final class IdentifyProjectCommand extends Command
    {
    public IdentifyProjectCommand()
        {
        accessChecker = new AccessLevel(4);
        name = "Identify the project present on this interface";
        String help[] =
        {
            "syntax: NET PROJECT_IDENTIFY <interface>",
            "Identify the project present on this interface",
            " <interface> is the address of the interface to use, in the form type@address",
        };
        this.setHelp(help);
        }

    @Override
    protected final boolean execute(AccessContext access,StringTokenizer st,Response response)
        {
        final String intf;
        try
            {
            intf = requireString(nextArgument(st), response, "<interface>");
            checkNoExtraTokens(st, response);
            }
        catch (Command.ArgException e)
            {
            return false;
            }

        final TopologyExplorer explorer = new TopologyExplorer();
        try
            {
            // The single interface is wrapped in a one-element array. The response and a true flag
            // are passed straight through, and this method adds no reply of its own when the call
            // returns normally.
            explorer.explore(new String[] {intf}, response, true);
            }
        catch (TopologyException e)
            {
            response.setPendingReply(408, e.getMessage());
            }

        // Returns false on every path, including success and the 408 case above.
        return false;
        }
    }

//-------End of File--------------------------------------------------------
