/*
 * Handles NET LEARN. It parses a network address, an application number, a learn grade and a group
 * number, then builds one learn frame and sends it on the first resolved network. Parsing stops at
 * the first bad value, and requireIntegerInRange limits all three numbers to 0–255. A further
 * check narrows the grade to the values listed in the help text. A send that returns normally is
 * followed by OK, and a CBusCommandException becomes a 408 reply.
 */
package unnamed;

import com.brinono.cgate.cbus.core.CBusBaseNetwork;
import com.brinono.cgate.cbus.core.CBusCommandException;
import com.brinono.cgate.cmd.Command;
import com.brinono.cgate.cmd.Response;
import com.brinono.cgate.sys.AccessContext;

import java.util.List;
import java.util.StringTokenizer;

public final class LearnCommand extends Command
{

    public LearnCommand()
    {
        accessChecker    = new AccessLevel(4);
        name = "Enable or disable learn command for given network and application";
        String p[] =
            {
                "syntax: NET LEARN <net-address> <app-number> <grade> <group>",

                "Return a list of networks defined in the current project.",
                " <net-address> is the address of the network",
                " <app-number> is the application to send the command for",
                " <grade> is the learn operation to perform given as an integer:",
                "   init relay $1",
                "   init dim   $2",
                "   cancel     $80",
                "   exit relay $81",
                "   exit dim   $82",
                "   exit area  $83",
                " <group> is the group number to learn."

            };
        setHelp(p);
    }


    @Override
    protected final boolean execute(
        AccessContext  access,
        StringTokenizer st,
        Response       response)
    {
        final List      networks;
        final int       app, grade, group;
        try
        {
            networks = resolveNetworks(
                nextArgument(st),
                response,
                "<network>",
                access);
            app      =
                requireIntegerInRange(
                    nextArgument(st),
                    response,
                    "<application-number>",
                    0,
                    255);
            grade    =
                requireIntegerInRange(nextArgument(st), response, "<grade>", 0, 255);
            // Only grades 1, 2 and 0x80–0x83 pass. For example, 3 fails because it is above 2 and
            // below 0x80, 0x84 fails because it is above 0x83, and 0 fails because it is at most
            // 0. This check runs before the group is read, so a bad grade is rejected without
            // parsing the rest of the line.
            if (grade <= 0 || grade > 2 && grade < 0x80 || grade > 0x83)
            {
                sendBadRequest(response);
                return false;
            }
            group    =
                requireIntegerInRange(
                    nextArgument(st),
                    response,
                    "<group-number>",
                    0,
                    255);
            checkNoExtraTokens(st, response);
        }
        catch (Command.ArgException e)
        {
            return false;
        }

        // An address that matches no network yields 401. When several networks match, only the
        // first one is used.
        if (networks.size() == 0)
        {
            response.setPendingReply(401, null);
            return false;
        }
        final CBusBaseNetwork network = (CBusBaseNetwork)networks.get(0);

        // The reply context, the network and the frame are set on the ChecksumCommand before send
        // is called, in that order. The frame is built from the already validated app, grade and
        // group values.
        final    ChecksumCommand cmd = new ChecksumCommand(response.createResultInfo());
        AccessToken checker = ManagedObject.getContext(response.createResultInfo());
        cmd.context = checker;
        cmd.setNetwork(network);
        cmd.buildFrame(app, grade, group);
        // A send failure reports 408 and returns without sending the OK reply.
        try
        {
            cmd.send();
        }
        catch(CBusCommandException e)
        {
            response.setPendingReply(408, "Learn command failed: " + e.getMessage());
            return false;
        }

        // OK is queued only after send returns without throwing.
        sendOk(response);

        return false;
    }
}

//-------End of File--------------------------------------------------------
