package com.brinono.cgate;

import java.nio.file.Path;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * NET SYNC on the bus interface stand-in (an output unit at 1, a key input unit at 2, the
 * interface at 12): the units are found, created as their catalog classes and listed with their
 * types, groups and serial numbers, with no command taken for stuck, and go into the tag database
 * on DBUPDATE; a retry count that is not a number is refused. With a unit of every catalogue type
 * on the stand-in, the sync makes each one (a type the catalogue lacks makes none), and the DAZZA
 * unit takes a block store.
 */
class NetworkSyncTest
{
  @Test
  void syncFindsAndCreatesTheUnits(@TempDir Path dir) throws Exception
  {
    int busPort = GatewayProcess.freePort();
    BlockingQueue<String> bus = new LinkedBlockingQueue<>();
    Process standIn = GatewayProcess.startBusInterface(busPort, bus, "--quiet");
    // the console shows events to level 7, where discarded commands are told
    try (GatewayProcess gateway = new GatewayProcess(dir, "global-event-level=7")) {
      GatewayProcess.await(bus, "listening");
      gateway.awaitConsole("is running.");
      try (GatewayProcess.Client c = new GatewayProcess.Client(gateway.commandPort)) {
        c.await("201 Service ready");
        GatewayProcess.openNetwork(c, "SY", busPort);

        // The word after fast is the retry count and must be an integer.
        c.send("net sync 254 fast x");
        c.await("400 Syntax Error: Invalid integer parameter : <retries>");

        // a new unit is reported with its serial number (identify attribute 4)
        c.send("net syncnew 254 1");
        c.await("303 New Unit Found: address=1 type=RELAY8 version=3.1.00 serial=11010001");

        // The syncnew above only reported unit 1; this full sync is what creates the units.
        c.send("net sync 254");
        c.await("Net Sync: Units at: 1, 2, 12");
        c.await("200 OK.");

        // the unit stage goes on after the reply: wait until the units' groups are learnt
        String tree = "";
        // readTree ends each line with a newline. "groups=1,2,3,4\n" therefore matches only the
        // key unit's line, not the relay's 1,…,8, so the loop waits for the key unit. This is 60
        // polls at 500 ms, about 30 s.
        for (int i = 0; i < 60 && !tree.contains("groups=1,2,3,4\n"); i++) {
          Thread.sleep(500);
          c.send("tree //SY/254");
          tree = readTree(c);
        }
        for (String line : new String[] {
            "//SY/254/p/1 ($1) type=RELAY8 app=56($38),255($ff) state=ok groups=1,2,3,4,5,6,7,8",
            "//SY/254/p/2 ($2) type=KEY4 app=56($38),255($ff) state=ok groups=1,2,3,4",
            "//SY/254/p/12 ($c) type=PCLOCAL",
            "//SY/254/56/5 ($5) level=0 state=ok units=1"}) {
          if (!tree.contains(line)) {
            throw new AssertionError(line + " not in:\n" + tree);
          }
        }
        c.send("get //SY/254/p/2 ClassName");
        c.await("300 //SY/254/p/2: ClassName=com.brinono.cgate.cbus.dev.CBus2InputUnit");
        c.send("get //SY/254 SyncState");
        c.await("300 //SY/254: SyncState=idle");
        c.send("treexml //SY/254");
        c.await("<SerialNo>12020002</SerialNo>");
        // every command was answered in time: no transmitter restart, discard or orphaned reply
        for (String line : gateway.output) {
          if (line.contains(" 834 ") || line.contains(" 840 ") || line.contains("discarded")) {
            throw new AssertionError(line);
          }
        }

        // the tag database takes the units and groups the sync found
        c.send("dbupdate //SY/254");
        c.await("200 OK: //SY/254");
        c.send("dbget //SY/254/UnitCount");
        // Units 1, 2 and 12 give 3. The 8 groups are the relay's groups 1 to 8, which also cover
        // the key unit's groups 1 to 4.
        c.await("342 254/UnitCount=3");
        c.send("dbget //SY/254/56/GroupCount");
        c.await("342 254/56/GroupCount=8");
      }
    } finally {
      standIn.destroy();
    }
  }

  /** The catalogue's unit types, each presented by the stand-in at address 20 on (GOCDIM twice). */
  private static final String[] TYPES = {"RELAY8", "KEY4", "EDLT", "BRIDGE1", "UNIT2", "IO2", "UNIT1", "INPUT1",
      "OUTPUT1", "OEM", "OEMH", "GOCDIM", "PECELL", "TEMP", "TEMPPRO", "GENIN", "DINRELAY", "PCINLS", "WPCI", "IO1",
      "KEYSCENE", "NCC", "LORAXNCC", "LORAXPCI", "NG", "NEOIN", "OCCUPY", "GOCDIM", "DAZZA"};

  @Test
  void syncCreatesTheUnitOfEachCatalogueType(@TempDir Path dir) throws Exception
  {
    // Each unit entry is address:kind:type:group count:first group. Type i sits at 20+i with
    // groups 2i+1 and 2i+2, so no two units share a group. Address 90 carries a type the catalogue
    // lacks.
    StringBuilder units = new StringBuilder("90:output:NOSUCH:1:90");
    for (int i = 0; i < TYPES.length; i++) {
      units.append(',').append(20 + i).append(":output:").append(TYPES[i]).append(":2:").append(2 * i + 1);
    }
    int busPort = GatewayProcess.freePort();
    BlockingQueue<String> bus = new LinkedBlockingQueue<>();
    Process standIn = GatewayProcess.startBusInterface(busPort, bus, "--quiet", "--units", units.toString());
    try (GatewayProcess gateway = new GatewayProcess(dir)) {
      GatewayProcess.await(bus, "listening");
      gateway.awaitConsole("is running.");
      try (GatewayProcess.Client c = new GatewayProcess.Client(gateway.commandPort)) {
        c.await("201 Service ready");
        GatewayProcess.openNetwork(c, "SY", busPort);
        // This is switched on before the sync so the occupancy sensor reads it at sync. OCCUPY is
        // TYPES[26], at address 46, with first group 2×26+1 = 53.
        c.send("on //SY/254/56/53");
        c.await("200 OK");
        c.send("net sync 254");
        c.await("200 OK.");
        // a type the catalogue does not name makes no unit
        gateway.awaitConsole("error creating cbus unit: address=90 type=NOSUCH");
        // TYPES has 29 entries, so the last address is 19+29 = 48. The trailing space keeps 48
        // from matching a longer address.
        String last = "//SY/254/p/" + (19 + TYPES.length) + " ";
        String tree = "";
        for (int i = 0; i < 60 && !tree.contains(last); i++) {
          Thread.sleep(500);
          c.send("tree //SY/254");
          tree = readTree(c);
        }
        for (int i = 0; i < TYPES.length; i++) {
          // The trailing space after the type keeps "type=OEM" from matching the OEMH line.
          String line = "//SY/254/p/" + (20 + i) + " ($" + Integer.toHexString(20 + i) + ") type=" + TYPES[i] + " ";
          if (!tree.contains(line) || tree.contains("/p/90 ")) {
            throw new AssertionError(line + " not in (or 90 in):\n" + tree);
          }
        }
        // the occupancy sensor read its channel status at sync: its first group (53) is on
        c.send("get //SY/254/p/46 *");
        c.await("300-//SY/254/p/46: ClassName=com.brinono.cgate.cbus.dev.CBusOccupancySensorUnit");
        c.await("300-//SY/254/p/46: Sensor1Status=yes");
        c.send("get //SY/254/p/90 *");
        c.await("401 Bad object or device ID: //SY/254/p/90 (Unit not found)");

        // the DAZZA unit (48) stores a hex file's bytes at their address; a bad record is refused
        Path hex = dir.resolve("block.hex");
        // The type-04 record sets the upper address word to 0001, so the 16-byte data record lands
        // at 010000.
        java.nio.file.Files.writeString(hex, ":020000040001F9\n:100000000102030405060708090A0B0C0D0E0F1068\n:00000001FF\n");
        c.send("do //SY/254/p/48 BlockStore " + hex);
        c.await("200 OK: //SY/254/p/48");
        standIn.getOutputStream().write("show\n".getBytes());
        standIn.getOutputStream().flush();
        GatewayProcess.await(bus, "stored 010000: 0102030405060708090A0B0C0D0E0F1000");
        java.nio.file.Files.writeString(hex, ":100000000102030405060708090A0B0C0D0E0F1000\n");
        c.send("do //SY/254/p/48 BlockStore " + hex);
        c.await("(Bad record in line 1 of file: " + hex + ")");
      }
    } finally {
      standIn.destroy();
    }
  }

  /** The lines of one tree reply, up to its end line, each ended by a newline. */
  private static String readTree(GatewayProcess.Client c) throws InterruptedException
  {
    StringBuilder sb = new StringBuilder();
    // The reply ends at its "-end-" line; if no line comes for 10 s, the tree reply is treated as
    // cut short.
    for (String line = ""; !line.contains("-end-");) {
      line = c.lines.poll(10, TimeUnit.SECONDS);
      if (line == null) {
        throw new AssertionError("tree reply ended early:\n" + sb);
      }
      sb.append(line).append('\n');
    }
    return sb.toString();
  }
}
