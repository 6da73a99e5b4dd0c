/*
 * Implements the NET CHECKUNIT command. It resolves the network argument and an optional unit
 * address list, then asks each resolved network to scan those units and turns the scan result into
 * reply lines. A missing address or '*' passes a null list to the scan, which the help text
 * describes as all units. An empty scan result is reported as OK; otherwise each map entry gives
 * one 120 reply describing what was found at its address. Every path returns false.
 */
package unnamed;

import com.brinono.cgate.cbus.core.CBusBaseNetwork;
import com.brinono.cgate.cbus.core.CBusNetworkException;
import com.brinono.cgate.cmd.Command;
import com.brinono.cgate.cmd.Response;
import com.brinono.cgate.sys.AccessContext;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.StringTokenizer;
import java.util.Vector;

/**
 * Checks a unit address, or all units, on a network to see whether an
 * unravel is required.
 */
public final class CheckUnit extends Command {

  public CheckUnit() {
    accessChecker = new AccessLevel(4);
    name = "Test a unit address to see whether an unravel is required";
    String help[] = {
      "syntax: NET CHECKUNIT <net-address> <unit-address>",
      "Test a unit address to see if an unravel is required.",
      " <net-address> is a valid network address.",
      " <unit-address> is a valid unit address, or * for all units",
    };
    setHelp(help);
  }

// COMMAND:

  @Override
  protected final boolean execute(
      AccessContext caller, StringTokenizer in, Response response
  ) {

    List networks;
    String unitAddressString;
    Vector unitAddressList;
    
    try {
      networks = resolveNetworks(
      		nextArgument(in), response, "<network>", caller
      );
      
      // When no network matches, the command replies 401 and stops before the unit argument is
      // read.
      if (networks.size() == 0) {
        response.setPendingReply(401, null);
        return false;
      }
      
      unitAddressString = nextArgument(in);
      // A missing token and '*' are handled the same way, and both pass a null list to scanUnits
      // below.
      if ((unitAddressString == null) || unitAddressString.equals("*")) {
        unitAddressList = null;
      } else {
        // Each listed address must lie in 0 to 0xff, so each address fits in one byte.
        unitAddressList = parseByteList(unitAddressString, response, "<addresses>", 0, 0xff);
      }
      checkNoExtraTokens(in, response);
    }

    catch (Command.ArgException e) {
      // Any argument error stops the command here, before a network is touched.
      return false;
    }

    ResponseListener listener = new ResponseListener(response);
    for (Iterator j=networks.iterator(); j.hasNext();) {
      CBusBaseNetwork network = (CBusBaseNetwork) j.next();
      try {
       // A listener wrapping this response is passed to the scan, and each value of the returned
       // map is read as a ChannelState.
       HashMap result = network.scanUnits(listener, unitAddressList, false);
       if (result.size() == 0) {
         sendOk(response);
        } else {
          for (Iterator i = result.values().iterator(); i.hasNext();) {
            ChannelState state = (ChannelState)i.next();
            // The state tests run in this order and only the first that holds is reported. A state
            // that matches none of them produces no line for its address.
            if (state != null) {
              if (state.isWaiting()) {
                response.setPendingReply(120,
                		"Duplicate units detected at address: " + state.getAddress()
                );
              } else if (state.isActive()) {
                response.setPendingReply(120,
                		"Single unit detected at address: " + state.getAddress()
                );
              } else if (state.isBusy()) {
                  response.setPendingReply(120,
                  		"One or more units detected at address: " + state.getAddress()
                  );
              } else if (state.isNew()) {
                  response.setPendingReply(120,
                		  "No units detected at address: " + state.getAddress()
                  );
              } else if (state.isFailed()) {
                  response.setPendingReply(120,
                		  "Single unit with error detected at address: " + state.getAddress()
                  );
              } else if (state.isDone()) {
                  response.setPendingReply(120,
                		  "One or more units with error detected at address: " + state.getAddress()
                  );
              }
            } else {
                // A null entry carries no address, so a generic warning is sent in its place.
                response.setPendingReply(120,
              		  "Warning: could not examine address."
              );
            }
          }
        }
      }
      catch (CBusNetworkException e) {
        // A failure on one network gives a 408 reply, and the loop goes on to the next network.
        response.setPendingReply(408,
        		"unravel check failed (" + e.getMessage() + ")"
        );
      }
    }

    return false;
  }
}
