/*
 * Handles NET LIST_ALL. It takes no arguments and asks ProjectRegistry for the networks of every
 * project. It then writes one 135 reply per network using describe(true), or a single 132 reply
 * when the list is empty.
 */
package unnamed;

import com.brinono.cgate.cbus.core.CBusBaseNetwork;
import com.brinono.cgate.cmd.Command;
import com.brinono.cgate.cmd.Response;
import com.brinono.cgate.sys.AccessContext;

import java.util.Iterator;
import java.util.List;
import java.util.StringTokenizer;

public final class ListAllNetworksCommand extends Command
    {

    public ListAllNetworksCommand()
    {
        accessChecker = new AccessLevel(4);
        name = "Return a list of all networks defined in ALL projects";
        String p[] =
        {
            "syntax: NET LIST_ALL",
            "Return a list of all networks defined in ALL projects.",
        };
        setHelp(p);
    }

    @Override
    protected final boolean execute(AccessContext access,StringTokenizer st,Response response)
        {
        // Any trailing token is rejected with a bare 400 reply. A null tokenizer is treated the
        // same as having no arguments.
        if (st != null && st.hasMoreTokens())
            {
            response.setPendingReply(400, null);
            return false;
            }

        // Get a list of all networks defined in ALL projects
        final List      nets;
        nets = ProjectRegistry.getAllNetworks();
        if (nets.size() > 0)
            {
            for (Iterator i = nets.iterator(); i.hasNext(); )
                {
                final CBusBaseNetwork network = (CBusBaseNetwork)i.next();
                // Replies are queued in the list's iteration order, one per network.
                response.setPendingReply(135, network.describe(true));
                }
            }
        else
            {
            response.setPendingReply(132, "no networks found");
            }

        return false;
        }
    }

//-------End of File--------------------------------------------------------
