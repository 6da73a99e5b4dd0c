/*
 * Resolves an address argument and reports each matching C-Bus network as a tree of 320 text
 * replies. Each tree holds a header with the network number, interface type, interface address and
 * state, then the online unit count and a line per unit address. After that come the network's
 * applications, each followed by its groups or network variables, and the tree ends with "-end-".
 * Objects that are not networks get a 402 reply with their display name. Only the address argument
 * is read; tokens after it are never examined.
 */
package unnamed;

import com.brinono.cgate.cbus.app.CBusPhantomGroup;
import com.brinono.cgate.cbus.app.lighting.CBusLightingApplication;
import com.brinono.cgate.cbus.core.CBusNetwork;
import com.brinono.cgate.cbus.core.CBusUnit;
import com.brinono.cgate.cmd.Command;
import com.brinono.cgate.cmd.Response;
import com.brinono.cgate.sys.AccessContext;
import com.brinono.cgate.sys.AddressParseException;

import java.util.Enumeration;
import java.util.StringTokenizer;

public final class NetworkTreeCommand extends Command {
  public NetworkTreeCommand() {
    accessChecker = new AccessLevel(2);
  }

  @Override
  protected final boolean execute(AccessContext pAccessContext,
      StringTokenizer pArguments, Response pResponse) {
    String str = nextArgument(pArguments);
    if (str == null) {
      sendBadRequest(pResponse);
      return false;
    }
    new AddressResolver();
    EntityList list;
    try {
      list = AddressResolver.resolveAddress(
          pAccessContext.getPrincipal(),
          str, false, null);
    } catch (AddressParseException addressParseException) {
      pResponse.setPendingReply(401, addressParseException.getMessage());
      return false;
    }
    if (list == null) {
      pResponse.setPendingReply(401, null);
      return false;
    }
    // A resolution with no matches gets a 401 reply and no message, just as a null list does.
    if (list.events.size() <= 0) {
      pResponse.setPendingReply(401, null);
      return false;
    }
    Enumeration enumeration = list.events.elements();
    do {
      if (!enumeration.hasMoreElements()) {
        break;
      }
      ManagedObject managedobj = (ManagedObject) enumeration.nextElement();
      if ((managedobj instanceof CBusNetwork)) {
        CBusNetwork cbusnet = (CBusNetwork) managedobj;
        pResponse.setPendingReply(320,
            " Network name:" + cbusnet.getNetworkNumber() +
                " type=" + cbusnet.getInterfaceType() +
                " address=" + cbusnet.getInterfaceAddress() +
                " state=" + cbusnet.getStateName());
        pResponse.setPendingReply(320,
            "  Unit count=" + Integer.toString(cbusnet.getOnlineUnitCount()));
        pResponse.setPendingReply(320, " Units:");
        // Unit addresses run 0 to 255, so every slot in unitStates.groups is visited, even empty
        // ones.
        for (int i = 0; i < 256; i++) {
          CBusUnit unit;
          CommandStatus commandstatus = cbusnet.unitStates.groups[i];
          // the slot is flagged when more than one unit answers at this address
          if (commandstatus.flag) {
            // A flagged slot has no unit object to name it. The name is built from the network's
            // display name, then /p/ and the decimal address, with the hex address after it:
            // address 26 gives ".../p/26 ($1a) error=DUPLICATE".
            String unitName = cbusnet.signature.getDisplayName() + "/p/"
                + Integer.toString(i);
            pResponse.setPendingReply(320, unitName + " ($"
                + Integer.toString(i, 16) + ") error=DUPLICATE");
          } else if ((unit = cbusnet.getUnit(i)) != null) {
            // Numbers are printed in decimal followed by a lowercase, unpadded hex copy, so
            // application 10 shows as 10($a).
            pResponse.setPendingReply(320, unit.signature.getDisplayName() + " ($"
                + Integer.toString(i, 16) + ") type=" + unit.getUnitType()
                + " app=" + unit.getApplications()[0] + "($"
                + Integer.toString(unit.getApplications()[0], 16) + "),"
                + unit.getApplications()[1] + "($"
                + Integer.toString(unit.getApplications()[1], 16) + ")"
                + " state=" + unit.getStateName()
                + " groups=" + unit.getGroupList());
          }
        }
        pResponse.setPendingReply(320, "Applications:");
        // Application numbers 0 to 254 are probed, and a null result is skipped. Lighting
        // applications list their groups, and any other application lists its net vars.
        for (int i = 0; i < 255; i++) {
          CBusApplication app;
          if ((app = cbusnet.getApplication(i, false)) instanceof CBusLightingApplication) {
            pResponse.setPendingReply(320, " Application "
                + Integer.toString(i) + " ($" + Integer.toString(i, 16) + ") ["
                + app.getName() + "]");
            pResponse.setPendingReply(320, " Groups:");
            // Every group number from 0 to 255 is probed with findTerminal, and only groups that
            // are found produce a line.
            for (int j = 0; j < 256; j++) {
              ApplicationGroup appgroup;
              String s = "";
              if ((appgroup = app.findTerminal(j)) != null) {
                // The phantom test comes after the area test, so a phantom group that is also
                // active is labelled (phantom). A group with neither label ends with a trailing
                // space.
                if (appgroup.active)
                  s = "(area)";
                if ((appgroup instanceof CBusPhantomGroup))
                  s = "(phantom)";
                pResponse.setPendingReply(320, "  "
                    + appgroup.signature.getDisplayName() + " ($"
                    + Integer.toString(j, 16) + ") level="
                    + Integer.toString(appgroup.getLevel()) + " state="
                    + appgroup.getStateName() + " units="
                    + appgroup.getUnitIds() + " " + s);
              }
            }
          } else if (app != null) {
            pResponse.setPendingReply(320, " Application "
                + Integer.toString(i) + " ($" + Integer.toString(i, 16) + ") ["
                + app.getName() + "]");
            pResponse.setPendingReply(320, " Net Vars:");
            // Net vars are indexed from 0 to getCount() - 1, and null entries are skipped. The
            // level field shows the value returned by getState.
            for (int j = 0; j < app.getCount(); j++) {
              BusNetVar netvar;
              if ((netvar = app.getNetVar(j)) != null) {
                pResponse.setPendingReply(320, "  "
                    + netvar.signature.getDisplayName() + " ($"
                    + Integer.toString(j, 16) + ") level="
                    + Integer.toString(netvar.getState()) + " state="
                    + netvar.getStateName());
              }
            }
          }
        }
        // "-end-" closes each network's block, so a client receives one per resolved network.
        pResponse.setPendingReply(320, "-end-");
        continue;
      }
      pResponse.setPendingReply(402, managedobj.signature.getDisplayName());
    } while (true);
    // The method returns false whether or not any network was listed.
    return false;
  }
}
