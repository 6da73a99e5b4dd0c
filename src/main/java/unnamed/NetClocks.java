/*
 * Reads a network argument and an optional clock setting, turns the setting into one integer, and
 * passes it to startIdentify on each resolved network together with a listener wrapping the
 * response. 'R' becomes -2, a count from 1 to 10 is passed as given, and no setting becomes -1. OK
 * is sent only for networks whose call returns true; a false result sends nothing from here, and
 * an exception gives 408. Every path returns false.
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
 * Displays and adjusts the number of clocks enabled on a network, or
 * recovers one clock on the gateway unit.
 */
public final class NetClocks extends Command {

  public NetClocks() {
    accessChecker = new AccessLevel(4);
    name = "Optimise the number of clocks enabled on a network";
    String help[] = {
      "syntax: NET CLOCKS <net-address> [<count>]",
      "Display and adjust the number of clocks enabled on a network.",
      " <net-address> is a valid network address.",
      " <count> is the number of clocks to enable, or ",
      "        'R' to recover one clock (on the gateway unit).",
      "        If not provided, will list the current clocks without change."
    };
    setHelp(help);
  }

// COMMAND:

  @Override
  protected final boolean execute(
      AccessContext caller, StringTokenizer in, Response response
  ) {

    List networks;
    int extra;

    try {
      networks = resolveNetworks(
          nextArgument(in), response, "<network>", caller
      );

      if (networks.size() == 0) {
        response.setPendingReply(401, null);
        return false;
      }

      // -2 recovers a clock, -1 only lists the current clocks
      String setting = nextArgument(in);
      if( setting != null ) {
        // The comparison ignores case, so 'r' recovers a clock as well.
        if( setting.equalsIgnoreCase("R")) {
            extra = -2;
        } else {
            // Will return int between 1 and 10
            extra = checkIntegerRange(setting, response, "<count>", 1, 10, false);
        }
      } else {
          extra = -1;
      }
      checkNoExtraTokens(in, response);
    }

    catch (Command.ArgException e) {
      return false;
    }

    ResponseListener listener = new ResponseListener(response);
    for (Iterator j=networks.iterator(); j.hasNext();) {
      CBusBaseNetwork network = (CBusBaseNetwork) j.next();
      try {
        // Every network gets the same setting. A failure on one network gives 408, and the loop
        // continues with the next.
        boolean res = network.startIdentify(listener, extra);
        if( res ) {
          sendOk(response);
        }
      }
      catch (CBusNetworkException e) {
        response.setPendingReply(408,
            e.getMessage()
        );
      }
    }

    return false;
  }

  
}
