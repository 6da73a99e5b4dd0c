/*
 * Handles a command that resolves an address argument to managed objects and writes an XML
 * description of each C-Bus network's units into the response buffer. The arguments are read
 * first: the address, then the optional withsync and withpsync flags. The address is then resolved
 * for the caller's principal, and output is written only if that gives a non-empty list. A 343
 * reply opens the XML and a 344 reply closes it. Each network becomes a <Network> block, while any
 * other resolved object gets a 402 reply carrying its display name. The private yesNo helper turns
 * boolean unit properties into text.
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

public final class ExportXmlCommand extends Command {
  public ExportXmlCommand() {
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
    // Each token after the address must be withsync or withpsync, compared case-insensitively.
    // Repeats do no harm: an address followed by WITHSYNC withsync just sets sync. Any other token
    // ends the command with a bad request before the address is resolved.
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
    // An address that resolves to no objects is reported like a null list, with a 401 reply and no
    // message.
    if (list.events.size() <= 0) {
      pResponse.setPendingReply(401, null);
      return false;
    }
    pResponse.setPendingReply(343, "Begin XML Snippet");
    // The XML is printed into the response's buffer writer, and flushBuffer is called only once,
    // after every resolved object has been handled.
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
        // The sync runs before the unit loop, so every unit read below comes after it when
        // withsync was given.
        if (sync)
          cbusnet.syncNetwork(null);
        // All 256 addresses are scanned. The duplicate flag is tested first, so getUnit is not
        // called for a flagged slot, and an address with neither a flag nor a unit writes nothing.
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
            // The project name is read only when withpsync was given, and it is not written into
            // this unit's XML.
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
            // Only the first two entries of getApplications are printed, so the array needs at
            // least two; {3, 7} prints as <Application>3, 7</Application>.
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
            printwriter.print(" </Unit>\r\n");
          }
        }
        printwriter.print("</Network>\r\n");
        continue;
      }
      pResponse.setPendingReply(402, managedobj.signature.getDisplayName());
    } while (true);
    // The buffer is flushed before the 344 reply is set. Every path, on success or failure,
    // returns false.
    pResponse.flushBuffer();
    pResponse.setPendingReply(344, "End XML Snippet");
    return false;
  }

  /**
   * Turns a flag into the lowercase text "yes" or "no" used by the Burden and Clock elements.
   */
  private static String yesNo(boolean flag) {
      if (flag)
          return "yes";
      else
          return "no";
  }

}
