/*
 * Resolves an address argument and writes an XML snapshot of each C-Bus network's units into the
 * response buffer, adding each unit's state name and a derived online status. Optional withsync
 * and withpsync flags are parsed first, and the address is then resolved for the caller's
 * principal. A 343 reply opens the snippet, each network adds a <Network> block, and any other
 * object adds a 402 reply with its display name. After the buffer is flushed, a 344 reply closes
 * the snippet. The private yesNo helper turns boolean properties into text.
 */
package unnamed;

import com.brinono.cgate.cbus.core.CBusNetwork;
import com.brinono.cgate.cbus.core.CBusUnit;
import com.brinono.cgate.cmd.Command;
import com.brinono.cgate.cmd.Response;
import com.brinono.cgate.sys.AccessContext;
import com.brinono.cgate.sys.AddressParseException;

import java.io.PrintWriter;
import java.util.Enumeration;
import java.util.StringTokenizer;

public final class ExportXmlStatusCommand extends Command {
  public ExportXmlStatusCommand() {
    accessChecker = new AccessLevel(2);
  }

  @Override
  protected final boolean execute(AccessContext pAccessContext,
                                  StringTokenizer pArguments, Response pResponse) {
    boolean sync = false;
    boolean psync = false;
    String str = nextArgument(pArguments);
    if (str == null) {
      sendBadRequest(pResponse);
      return false;
    }
    // Only withsync and withpsync are accepted, in any letter case and in any order. Any other
    // token is rejected with a bad request before the address is resolved.
    while (pArguments.hasMoreTokens()) {
      String option = pArguments.nextToken();
      if (option.equalsIgnoreCase("withsync")) {
        sync = true;
        continue;
      }
      if (option.equalsIgnoreCase("withpsync")) {
        psync = true;
        continue;
      }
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
    // An empty result gets the same 401 reply as a null list.
    if (list.events.size() <= 0) {
      pResponse.setPendingReply(401, null);
      return false;
    }
    pResponse.setPendingReply(343, "Begin XML Snippet");
    PrintWriter printwriter = new PrintWriter(pResponse.getBufferWriter());
    Enumeration enumeration = list.events.elements();
    do {
      if (!enumeration.hasMoreElements()) {
        break;
      }
      ManagedObject managedobj = (ManagedObject) enumeration.nextElement();
      if ((managedobj instanceof CBusNetwork)) {
        CBusNetwork cbusnet = (CBusNetwork) managedobj;
        printwriter.print("<Network>\r\n");
        // The sync call runs before any unit is read, so the unit data and online table read
        // afterwards follow the sync.
        if (sync)
          cbusnet.syncNetwork(null);
        // Each address from 0 to 255 is visited. A slot flagged as duplicate writes only an Error
        // and Address pair, and an address with no unit writes nothing.
        for (int i = 0; i < 256; i++) {
          CBusUnit unit;
          CommandStatus commandstatus = cbusnet.unitStates.groups[i];
          // the slot is flagged when more than one unit answers at this address
          if (commandstatus.flag) {
            printwriter.print(" <Unit>\r\n");
            printwriter.print("  <Error>DUPLICATE</Error>\r\n");
            printwriter.print("  <Address>" + Integer.toString(i)
              + "</Address>\r\n");
            printwriter.print(" </Unit>\r\n");
          } else if ((unit = cbusnet.getUnit(i)) != null) {
            // withpsync only triggers the project name read; the name itself is not among the
            // elements written below.
            if (psync)
              unit.readProjectName(pAccessContext.getTrace());
            printwriter.print(" <Unit>\r\n");
            printwriter.print("  <Type>" + unit.getUnitType() + "</Type>\r\n");
            printwriter.print("  <Version>" + unit.getVersion()
                + "</Version>\r\n");
            printwriter.print("  <SerialNo>" + unit.getSerial()
                + "</SerialNo>\r\n");
            printwriter.print("  <Address>" + Integer.toString(i)
                + "</Address>\r\n");
            int[] appArray = unit.getApplications();
            printwriter.print("  <PartName>" + unit.getCatalogNumber()
                + "</PartName>\r\n");
            // The first two application numbers are joined with a comma and a space, so
            // getApplications must return at least two entries.
            printwriter.print("  <Application>"
                + Integer.toString(appArray[0]) + ", "
                + Integer.toString(appArray[1]) + "</Application>\r\n");
            printwriter.print("  <Groups>" + unit.getGroupList()
                + "</Groups>\r\n");
            printwriter.print("  <Voltage>" + unit.getVoltage()
                + "</Voltage>\r\n");
            printwriter.print("  <Burden>" + yesNo(unit.getBurden())
                + "</Burden>\r\n");
            printwriter.print("  <Clock>" + yesNo(unit.hasClock())
                + "</Clock>\r\n");
            // The state name comes straight from the unit; the online status below is worked out
            // separately from the network.
            printwriter.print("  <State>" + unit.getStateName()
                             + "</State>\r\n");
            // The text stays "unknown" when none of the five status checks matches.
            String unitOnlineStatus = "unknown";
            int addr = i;
            // The online table entry counts as online only when it equals exactly 1. The same
            // boolean is passed to every status check, and the first check that matches decides
            // the text.
            Boolean onlineFlag = cbusnet.getOnlineUnits()[addr] == 1;
            // status codes checked in order: 0 new, 2 missing, 1 online, 3 error, 4 duplicate
            if (cbusnet.isUnitStatusMatch(addr, 0, onlineFlag))
              unitOnlineStatus = "new";
            else if (cbusnet.isUnitStatusMatch(addr, 2, onlineFlag))
              unitOnlineStatus = "missing";
            else if (cbusnet.isUnitStatusMatch(addr, 1, onlineFlag))
              unitOnlineStatus = "online";
            else if (cbusnet.isUnitStatusMatch(addr, 3, onlineFlag))
              unitOnlineStatus = "error";
            else if (cbusnet.isUnitStatusMatch(addr, 4, onlineFlag))
              unitOnlineStatus = "duplicate";
            // OnlineStatus is the last element written for each unit.
            printwriter.print("  <OnlineStatus>" + unitOnlineStatus +
                              "</OnlineStatus>\r\n");
            printwriter.print(" </Unit>\r\n");
          }
        }
        printwriter.print("</Network>\r\n");
        continue;
      }
      pResponse.setPendingReply(402, managedobj.signature.getDisplayName());
    } while (true);
    // The buffered XML is flushed before the closing 344 reply is queued.
    pResponse.flushBuffer();
    pResponse.setPendingReply(344, "End XML Snippet");
    return false;
  }

  private static String yesNo(boolean flag) {
      if (flag)
          return "yes";
      else
          return "no";
  }

}
