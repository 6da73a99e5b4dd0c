/*
 * Handles NET LIST [<project>]. It resolves the project and asks an AddressResolver for every
 * entity matching "*" under the project's name3. For each entry that is a CBusNetwork, it writes a
 * 131 reply with the network number, state name and interface state. Other kinds of object in the
 * result are skipped. A local counter decides whether the 132 "no networks found" reply is sent,
 * so a result holding only non-network objects still reports none.
 */
package unnamed;

import com.brinono.cgate.cbus.core.CBusNetwork;
import com.brinono.cgate.cmd.Command;
import com.brinono.cgate.cmd.Response;
import com.brinono.cgate.project.Project;
import com.brinono.cgate.sys.AccessContext;
import com.brinono.cgate.sys.AddressParseException;

import java.util.Enumeration;
import java.util.StringTokenizer;

public final class ListNetworksCommand extends Command
{

    public ListNetworksCommand()
    {
        accessChecker = new AccessLevel(4);
        name = "Return a list of networks defined in the project";
        String p[] =
            {
                "syntax: NET LIST [<project>]",
                "Return a list of networks defined in the project.",
            };
        setHelp(p);
    }


    @Override
    protected final boolean execute(
        AccessContext  access,
        StringTokenizer st,
        Response       response)
    {
        final  Project      project;
        int                 count = 0;
        try
        {
            project =
                resolveProject(nextArgument(st), response, "<project>", access);
            checkNoExtraTokens(st, response);
        }
        catch (Command.ArgException e)
        {
            return false;
        }

        // A null project from resolveProject ends the command with a 400 reply before any address
        // is resolved.
        if (project == null)
        {
            response.setPendingReply(400, "No project specified");
            return false;
        }


        EntityList      result;
        final  AddressResolver    resolver = new AddressResolver();
        try
        {
            // The false flag and null are passed unchanged to resolveAddress. A parse failure
            // becomes a 408 reply carrying the exception text.
            result = resolver.resolveAddress(
                project.name3, "*", false, null);
        }
        catch (AddressParseException e)
        {
            response.setPendingReply(408, "address parse failed: " + e.getMessage());
            return false;
        }

        // A null result or an empty events vector skips the loop and leaves count at 0.
        if (result != null && result.events.size() > 0)
        {
            for (Enumeration i = result.events.elements(); i.hasMoreElements(); )
            {
                final ManagedObject candidate = (ManagedObject)i.nextElement();

                if (candidate instanceof CBusNetwork)
                {
                    final CBusNetwork network = (CBusNetwork)candidate;
                    count++;

                    String state     = network.getStateName();
                    String intfState = network.interfaceState;

                    response.setPendingReply(131,
                               "network="+network.networkNumber+" State="+state+" InterfaceState="+intfState);
                }
            }
        }

        if (count <= 0)
        {
            response.setPendingReply(132, "no networks found");
        }

        return false;
    }
}

//-------End of File--------------------------------------------------------
