/*
 * Resolves a network argument and flushes the objects of the first network it resolves to,
 * replying OK or 408 with the error message. A network that does not resolve gives 401, and every
 * path returns false.
 */
package unnamed;

import com.brinono.cgate.cbus.core.CBusBaseNetwork;
import com.brinono.cgate.cbus.core.CBusNetworkException;
import com.brinono.cgate.cmd.Command;
import com.brinono.cgate.cmd.Response;
import com.brinono.cgate.sys.AccessContext;

import java.util.List;
import java.util.StringTokenizer;

/**
 * Flushes the objects of the given network.
 */
public final class FlushNetwork extends Command {

  public FlushNetwork() {
    accessChecker = new AccessLevel(4);
    name = "Flush the objects for the given network";
    String help[] = {
      "syntax: NET FLUSH <net-address>",
      "Flush the objects from a network.",
      " <net-address> is a valid network address."
    };
    setHelp(help);
  }

// COMMAND:

  @Override
  protected final boolean execute(
      AccessContext caller, StringTokenizer in, Response response
  ) {

    List networks;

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
    
    // Only the first resolved network is flushed, even when the argument matches several.
    CBusBaseNetwork network = (CBusBaseNetwork) networks.get(0);
    try {
      // The network is passed to its own flushObjects call as a plain Object.
      network.flushObjects((Object) network);
      // Report Success
      sendOk(response);
    }

    catch (CBusNetworkException e) {
      response.setPendingReply(
          408,
          e.getMessage()
      );
    }
    return false;
  }
}
