/*
 * Deletes a network definition. The argument is resolved to networks, only the first of them is
 * used, and the network manager of that network's own project removes it. A network that does not
 * resolve gives 401, and a missing project or manager gives 408. Removal failures are split by
 * exception type: an operating failure gives 468, and any other network failure gives 408. Every
 * path returns false.
 */
package unnamed;

import com.brinono.cgate.cbus.core.CBusBaseNetwork;
import com.brinono.cgate.cbus.core.CBusNetworksException;
import com.brinono.cgate.cbus.core.CBusNetworksOperatingException;
import com.brinono.cgate.cmd.Command;
import com.brinono.cgate.cmd.Response;
import com.brinono.cgate.project.Project;
import com.brinono.cgate.sys.AccessContext;

import java.util.List;
import java.util.StringTokenizer;

/**
 * Deletes a network definition in the current project.
 * An open network can not be deleted.
 */
public final class DeleteNetwork extends Command {

  public DeleteNetwork() {
    accessChecker = new AccessLevel(4);
    name = "Delete a network definition in the current project";
    String help[] = {
      "syntax: NET DELETE <name>",
      "Delete a network definition in the current project.",
      " <name> is a valid network name."
    };

    setHelp(help);
  }

  @Override
  protected final boolean execute(
    AccessContext caller, StringTokenizer in, Response response
    ) {
    
    List networks;
    CBusBaseNetwork n;
    Project project;
    DebugLogger networkEvents;

    try {
      networks = resolveNetworks(
    		  nextArgument(in), response, "<network>", caller
      );
      checkNoExtraTokens(in, response);
    }

    catch (Command.ArgException e) {
      return false;
    }

    if (networks.size() == 0) {
      response.setPendingReply(401, null);
      return false;
    }
    
    // Only the first resolved network is deleted, even when the argument matches several.
    n = (CBusBaseNetwork) networks.get(0);

    // The project is taken from the network itself, not from the caller.
    if ((project = n.getProject()) == null) {
      response.setPendingReply(
          408,
          "no project for this network"
      );
      return false;
    }
    if ((networkEvents = project.getNetworkManager()) == null) {
      response.setPendingReply(
          408,
          "no network controller for this project"
      );
      return false;
    }
    try {
      networkEvents.removeNetwork(n);
      sendOk(response);
    }
    catch (CBusNetworksOperatingException e) {
      // This handler is listed before the general one below, so a network that is still open gets
      // 468 instead of 408.
      response.setPendingReply(
          468,
    		  "Can not delete open network: " + e.getMessage()
      );
      return false;
    }
    catch (CBusNetworksException e) {
      response.setPendingReply(408,
          e.getMessage()
      );
      return false;
    }

    return false;
  }
}
