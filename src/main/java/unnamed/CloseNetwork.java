/*
 * Closes one or more networks. The argument '*' takes every network the project registry returns;
 * any other argument is resolved for the caller; a missing argument is reported as a missing
 * parameter. Each selected network is closed in turn, with a 200 reply carrying its display name
 * on success or a 408 reply with the error, so one failure does not stop the others. Every path
 * returns false.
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

/**
 * Closes a network in the current project, or every network in all
 * projects when '*' is given.
 */
public final class CloseNetwork extends Command {

  public CloseNetwork() {
    accessChecker = new AccessLevel(4);
    name = "Close a network in the current project, or all networks in all projects";
  }

  @Override
  protected final boolean execute(
      AccessContext caller, StringTokenizer in, Response response
  ) {

    List networks;
    try {
        String which;
        
        which = nextArgument(in);
        // A missing argument is reported straight away, before any lookup is tried.
        if( which == null ){
            sendMissingParameter(response, "<network>");
            return false;
        } else if ( which.equals("*")) { 
 
            networks = ProjectRegistry.getAllNetworks();
            // An empty '*' result uses code 132 with a message, unlike the 401 given when a named
            // network does not resolve.
            if ( networks.size() == 0 ) {
                response.setPendingReply(132, "no networks found");
                return false;
            }
        }
        else {
            networks = resolveNetworks(
            				which, response, "<network>", caller
            );
        
            if (networks.size() == 0) {
                response.setPendingReply(401, null);
                return false;
            }
        }
      // Extra tokens are checked only after the network list is built, in both branches.
      checkNoExtraTokens(in, response);
    }

    catch (Command.ArgException e) {
      return false;
    }

    ResponseListener listener = new ResponseListener(response);
    for (Iterator j=networks.iterator(); j.hasNext();) {
      CBusBaseNetwork network = (CBusBaseNetwork) j.next();
      try {
        // Close the network
        network.closeNetwork(listener);
        response.setPendingReply(200, network.signature.getDisplayName() );
      }
      catch (CBusNetworkException e) {
          response.setPendingReply(408,
            network.signature.getDisplayName()+ ": " + e.getMessage()
        );
      }
    }

    return false;
  }  
}
