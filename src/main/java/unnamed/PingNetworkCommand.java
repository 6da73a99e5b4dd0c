/*
 * Handles NET PINGU. It resolves a network address and requests one MMI from the first matching
 * network through MmiRecovery. Every unit index that the result marks as present is listed in a
 * single 302 reply, followed by OK. A CBusNetworkException from the request becomes a 408 reply
 * instead, and no OK is sent.
 */
package unnamed;

import com.brinono.cgate.cbus.core.CBusBaseNetwork;
import com.brinono.cgate.cbus.core.CBusNetworkException;
import com.brinono.cgate.cmd.Command;
import com.brinono.cgate.cmd.Response;
import com.brinono.cgate.sys.AccessContext;

import java.util.List;
import java.util.StringTokenizer;

public final class PingNetworkCommand extends Command
    {
    public PingNetworkCommand()
        {
        accessChecker = new AccessLevel(4);
        name = "Perform a quick single-MMI network ping returning a list of unit addresses";
        String p[] =
        {
            "syntax: NET PINGU <net-address>",
            "Perform a quick single-MMI network ping returning a list of unit addresses",
            " <net-address> is a valid network address.",
        };
        setHelp(p);
        }

    @Override
    protected final boolean execute(
        AccessContext  access,
        StringTokenizer st,
        Response response)
        {
        final List   networks;
        try
            {
            networks = resolveNetworks(nextArgument(st), response, "<network>", access);
            checkNoExtraTokens(st, response);
            }
        catch (Command.ArgException e)
            {
            return false;
            }

        // No matching network yields 401. When several networks match, only the first is pinged.
        if (networks.size() == 0)
            {
            response.setPendingReply(401, null);
            return false;
            }

        final CBusBaseNetwork network = (CBusBaseNetwork)networks.get(0);
        try
            {
            final MmiRecovery cmd = new MmiRecovery(network);
            final FileTypes    mmi;
            // The access context's trace is passed along with null and true. The returned
            // FileTypes supplies the count and hasUnit values that drive the scan below.
            mmi = cmd.requestMmi(access.getTrace(), null, true);
            String units = null;

            // Indices 0 to count-1 are tested in ascending order and joined with ", ". For
            // example, units 1, 4 and 9 give the reply "Units=1, 4, 9". If no index is marked,
            // units stays null, and string concatenation then writes it as "Units=null".
            for (int i = 0; i < mmi.count; i++)
                {
                if (mmi.hasUnit(i))
                    {
                    if(units == null)
                        units = Integer.toString(i);
                    else
                        units = units + ", " + Integer.toString(i);
                    }
                }
            response.setPendingReply(302, "Units=" + units);
            sendOk(response);
            }
        catch (CBusNetworkException e)
            {
            response.setPendingReply(408, "net pingu failed: " + e.getMessage());
            }

        return false;
        }
    }

//-------End of File--------------------------------------------------------
