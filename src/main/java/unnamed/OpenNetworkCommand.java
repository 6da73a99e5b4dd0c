/*
 * Handles NET OPEN. It resolves the address to one or more networks and calls openNetwork on each,
 * with all calls sharing one ResponseListener built on the command's response. Each network gets
 * its own reply: 200 with its display name on success, or 408 with its name and the exception text
 * on failure. A failing network does not stop the remaining ones from being opened.
 */
package unnamed;

import com.brinono.cgate.cbus.core.CBusBaseNetwork;
import com.brinono.cgate.cbus.core.CBusNetworkException;
import com.brinono.cgate.cmd.Command;
import com.brinono.cgate.cmd.Response;
import com.brinono.cgate.sys.AccessContext;

import java.util.Iterator;
import java.util.List;
import java.util.StringTokenizer;

public final class OpenNetworkCommand extends Command
    {

    public OpenNetworkCommand()
    {
        accessChecker = new AccessLevel(4);
        name = "Open a network in the current project";
        String p[] =
        {
            "syntax: NET OPEN <net-address>",
            "Open a network.",
            " <net-address> is a valid network address.",
        };
        setHelp(p);
    }

    @Override
    protected final boolean execute(AccessContext access,StringTokenizer st,Response response)
        {
        List networks;
        try
            {
            networks = resolveNetworks(
                nextArgument(st), response, "<network>", access);
            // The empty check comes before checkNoExtraTokens, so an unmatched address is reported
            // as 401 even when extra tokens follow.
            if (networks.size() == 0)
                {
                response.setPendingReply(401, null);
                return false;
                }
            checkNoExtraTokens(st, response);
            }
        catch (Command.ArgException e)
            {
            return false;
            }

        ResponseListener l = new ResponseListener(response);
        // Networks are opened one after another in list order, and each one's reply is queued
        // immediately after its own attempt.
        for (Iterator i = networks.iterator(); i.hasNext(); )
            {
            CBusBaseNetwork network = (CBusBaseNetwork)i.next();
            try
                {
                network.openNetwork(l);
                response.setPendingReply(200, network.signature.getDisplayName());
                }
            catch (CBusNetworkException e)
                {
                response.setPendingReply(408,
                                                network.signature.getDisplayName() + ": " + e.getMessage());
                }
            }

        return false;
        }
    }

//-------End of File--------------------------------------------------------
