/*
 * Handles NET RENAME. It resolves a network, reads a new name and an optional nofixrefs word, and
 * renames the first matching network through the network controller. renameNetwork saves the new
 * number on the network, re-keys the controller's networksByName map, and replaces the old name
 * inside the network's interface address. Unless nofixrefs was given, it makes the same
 * replacement in every CBusBridgeNetwork held by the controller. Interfaces that refuse the change
 * produce 120 replies without undoing the rename, while a CBusNetworksException becomes a 408
 * reply and suppresses the OK.
 */
package unnamed;

import com.brinono.cgate.cbus.core.CBusBaseNetwork;
import com.brinono.cgate.cbus.core.CBusNetworksException;
import com.brinono.cgate.cbus.core.fix.ClockFixData;
import com.brinono.cgate.cbus.net.CBusBridgeNetwork;
import com.brinono.cgate.cmd.Command;
import com.brinono.cgate.cmd.Response;
import com.brinono.cgate.sys.AccessContext;

import java.util.Enumeration;
import java.util.List;
import java.util.StringTokenizer;

public final class RenameNetworkCommand extends Command
    {

    public RenameNetworkCommand()
    {
        accessChecker = new AccessLevel(4);
        name = "Change the network name of the given network";
        String p[] =
        {
            "syntax: NET RENAME <net-address> <new-name> [\"nofixrefs\"]",
            "Change a network name.",
            " <net-address> is a valid network name.",
            " <new-name> is the new network name",
            " \"nofixrefs\" (optional) prevents the command from changing bridge definitions",
            " in other networks in this project to support the new network name.",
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
        final String    newName;
        final boolean   fixRefs;

        try
        {
            networks = resolveNetworks(
                nextArgument(st), response, "<network>", access);
            newName    = requireString(nextArgument(st), response, "<new-name>");
            // The optional nofixrefs token, when given, suppresses the bridge rewrite below.
            fixRefs = !matchOption(
                nextArgument(st),
                response,
                "[nofixrefs]",
                "nofixrefs",
                true);
            checkNoExtraTokens(st, response);
        }
        catch (Command.ArgException e)
        {
            return false;
        }

        // No match gives 401. When the address matches several networks, only the first one is
        // renamed.
        if (networks.size() == 0)
        {
            response.setPendingReply(401, null);
            return false;
        }
        final CBusBaseNetwork network = (CBusBaseNetwork)networks.get(0);

        final DebugLogger controller;
        // getNetworkController receives the response and access context. A null result ends the
        // command here, and this method adds no reply of its own.
        if ((controller = getNetworkController(response, access)) == null )
            return false;

        try
        {
            renameNetwork(response, newName, network, controller, fixRefs);
            sendOk(response);
        }
        catch (CBusNetworksException e)
        {
            response.setPendingReply(408, e.getMessage());
        }

        return false;
    }

    private void renameNetwork(Response response, String newName, CBusBaseNetwork network, DebugLogger controller,
        boolean fixRefs) throws
        CBusNetworksException {

        // These three checks throw before anything is changed, so a rejected rename leaves the
        // network and the map untouched. The name clash test is an exact key lookup in
        // networksByName, so names that differ only in letter case do not clash.
        if (network == null)
            throw new CBusNetworksException("Network not found");


        if (newName == null)
            throw new CBusNetworksException("No new network name");

        if (controller.networksByName.containsKey(newName))
            throw new CBusNetworksException("New name is in use");

        // The old key is captured before setNetworkNumberAndSave replaces it. The map is re-keyed
        // only after the save returns, so if the save throws, the map keeps the old name.
        String oldName = network.networkNumber;
        network.setNetworkNumberAndSave(newName);
        controller.networksByName.remove(oldName);
        controller.networksByName.put(newName, network);

        // replaceSegment swaps oldName for newName within the current interface address. When
        // setInterfaceAddress returns false, a 120 reply names the network, but the rename itself
        // still stands and processing continues.
        if (!network.setInterfaceAddress(
                ClockFixData.replaceSegment(
                    oldName,
                    newName,
                    network.getInterfaceAddress())))
            response.setPendingReply(120, "Interface not changed for network " + newName + " because it is open");

        // With nofixrefs given, no other network's address is touched.
        if (!fixRefs)
            return;

        for (Enumeration n = controller.networks.elements(); n.hasMoreElements(); )
        {
            CBusBaseNetwork net = (CBusBaseNetwork) n.nextElement();
            // The renamed network is skipped by comparing against its new number, because its own
            // address was handled above. Of the remaining networks, only bridge networks are
            // rewritten, and each refusal adds its own 120 reply.
            if (newName.equals(net.networkNumber))
                continue;

            if (net instanceof CBusBridgeNetwork)
            {
                if (!net.setInterfaceAddress(
                        ClockFixData.replaceSegment(
                            oldName,
                            newName,
                            net.getInterfaceAddress())))
                    response.setPendingReply(120, "Interface not changed for network " + net.networkNumber + " because it is open");
            }
        }
    }
}

//-------End of File--------------------------------------------------------
