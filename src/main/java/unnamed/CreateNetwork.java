/*
 * Creates a network definition. It needs at least three tokens (name, type and interface address),
 * finds the caller's project and that project's network manager, and passes the three values plus
 * the remaining input as options to createNetwork. A null tokenizer or fewer than three tokens
 * gives 400 with no detail. A missing project, a missing manager or a failed creation gives 408
 * with its message. Every path returns false.
 */
package unnamed;

import com.brinono.cgate.cbus.core.CBusNetworksException;
import com.brinono.cgate.cmd.Command;
import com.brinono.cgate.cmd.Response;
import com.brinono.cgate.project.Project;
import com.brinono.cgate.project.ProjectException;
import com.brinono.cgate.sys.AccessContext;

import java.util.StringTokenizer;

/**
 * Creates a new network definition in the current project from a name,
 * an interface type, an interface address and optional type-specific options.
 */
public final class CreateNetwork extends Command {

  public CreateNetwork() {
    accessChecker = new AccessLevel(4);
    name = "Create a new network definition in the current project";
    String help[] = {
        "syntax: NET CREATE <name> <type> <interface-address> [<options>]",
        "Create a new network definition in the current project.",
        " <name> is a valid network name.",
        " <type> is the interface type (such as serial, cni, bridge, ..)",
        " <interface-address> is the address of the port for this network",
        " <options> (optional) depend on the network type."
    };

    setHelp(help);

  }

  @Override
  protected final boolean execute(
    AccessContext caller, StringTokenizer in, Response response
    ) {
    
    String name, type, address, options;
    Project project;
    DebugLogger networkEvents;

    // Because the token count is checked first, the three nextToken calls below cannot run past
    // the end of the input.
    if (in != null && in.countTokens() >= 3) {
        name = in.nextToken();
        type = in.nextToken();
        address =  in.nextToken();

        try {
          project = ProjectRegistry.getProject( caller.getPrincipal() );
        }
        catch (ProjectException e) {
          response.setPendingReply(
            408, e.getMessage()
          );
          return false;
        }
        // The network manager is fetched and null-checked in one step; a project without one
        // cannot create networks.
        if ((networkEvents = project.getNetworkManager()) == null) {
          response.setPendingReply(408,
            "no network controller for this project"
          );
          return false;
        }
        // Whatever tokens remain after the interface address are handed on as the options
        // argument.
        options = joinRemaining(in);
        try {
          networkEvents.createNetwork(name, type, address, options);
          sendOk(response);
        }
        catch (CBusNetworksException e) {
          response.setPendingReply(408, e.getMessage());
          return false;
        }
    } else {
        response.setPendingReply(400, null);
        return false;
    }

    return false;
  }
}
