/*
 * Drives unit programming end to end over one command client: a separate bus interface process
 * simulates units on a port, the gateway opens network PP against it and syncs, and each test then
 * locks a unit, opens a session on that lock, loads, edits and saves, then ends the session and
 * releases the lock. The client c, the gateway and the bus queue are shared by all tests, and
 * JUnit fixes no order, so each test uses its own lock and session names and unlocks before it
 * returns. A lock left behind would make a later pp lock on the same unit answer 425. Writes are
 * checked twice: by the reply and by the text the bus process puts on the bus queue.
 */
package com.brinono.cgate;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Unit programming (pp, access level 7) on a network open and synced on the bus interface
 * stand-in: locks and sessions, a unit's parameters read, changed and written back, raw memory,
 * defaults and new sessions, copies between units and to the tag database, the unit specs
 * shipped under unitspec/ and the unit catalog.
 */
class PPCommandTest
{
  /**
   * Static so that one folder serves the whole class; it is the gateway's working folder, holding
   * config/ and the unitspec/ files the last test writes.
   */
  @TempDir
  static Path dir;
  /**
   * Collects the lines the bus interface process prints, so tests can wait for the bytes a save
   * puts on the bus.
   */
  static BlockingQueue<String> bus = new LinkedBlockingQueue<>();
  static Process standIn;
  static GatewayProcess gateway;
  /**
   * The single command connection every test sends through, logged in at the interface's Max level
   * by the access file below.
   */
  static GatewayProcess.Client c;

  @BeforeAll
  static void openNetwork() throws Exception
  {
    // pp needs level 7: the access file grants the local interface Max; user op has Program only
    Files.createDirectories(dir.resolve("config"));
    Files.writeString(dir.resolve("config").resolve("access.txt"),
      "interface 127.0.0.1 Max\nuser op secret Program\n");
    // The bus process must be given a port the gateway can then open the network against.
    int busPort = GatewayProcess.freePort();
    standIn = GatewayProcess.startBusInterface(busPort, bus,
      "--units", "1:output:RELAY8:8:1,2:input:KEY4:4:1,3:output:RELAY8:8:9");
    gateway = new GatewayProcess(dir, "network.source=file");
    // Waits on the bus process's output, not the gateway's, so the network is not opened before
    // the bus side listens.
    GatewayProcess.await(bus, "listening");
    gateway.awaitConsole("is running.");
    c = new GatewayProcess.Client(gateway.commandPort);
    c.await("201 Service ready");
    // Opens network PP on the bus port; the PP name is what every //PP/254/... address in the
    // tests refers to.
    GatewayProcess.openNetwork(c, "PP", busPort);
    c.send("net sync 254");
    c.await("Net Sync: Units at: 1, 2, 3, 12");
    c.await("200 OK.");
    // the unit stage goes on after the reply: wait until the lighting application is learnt
    String reply = "";
    // Polls at most 60 times with 500 ms between tries, so about 30 seconds, and stops at the
    // first reply beginning with 300, the value answer.
    for (int i = 0; i < 60 && !reply.startsWith("300"); i++) {
      Thread.sleep(500);
      c.send("get //PP/254/56/1 Level");
      reply = c.await(" //PP/254/56");
    }
  }

  @AfterAll
  static void stop() throws Exception
  {
    c.close();
    gateway.close();
    standIn.destroy();
  }

  @Test
  void locksAndSessions() throws Exception
  {
    // Locks are named by the caller and bound to a unit address; the same address cannot be locked
    // twice under another name.
    c.send("pp lock LK //PP/254/p/2");
    c.await("200 OK.");
    c.send("pp lock LK2 //PP/254/p/2");
    c.await("425 Lock failed");
    c.send("pp list_lock");
    c.await("121 name=LK address=//PP/254/p/2");
    // A session is opened on a lock's name and takes the lock's address, as pp units shows next.
    c.send("pp start SK LK");
    c.await("200 OK.");
    c.send("pp units");
    c.await("121 name=SK address=//PP/254/p/2");
    // a session needs a lock
    c.send("pp start SX NOLOCK");
    c.await("408 Operation failed: Unable to create programming session");
    c.send("pp end SK");
    c.await("200 OK.");
    // Ending a session is not idempotent: the second end finds nothing and fails.
    c.send("pp end SK");
    c.await("408 Operation failed: PP END failed");
    c.send("pp units");
    c.await("122 no open sessions");
    c.send("pp unlock LK");
    c.await("200 OK.");
    c.send("pp unlock LK");
    c.await("426 Unlock failed");

    c.send("pp lock LK //PP/254/p/2");
    c.await("200 OK.");
    // cancel_lock releases a lock by its unit address, without the lock's name.
    c.send("pp cancel_lock //PP/254/p/2");
    c.await("200 OK.");
    c.send("pp list_lock");
    c.await("122 no open locks");
    c.send("pp cancel_lock //PP/254/p/2");
    c.await("427 Cancel lock failed");

    // below level 7 pp is refused
    try (GatewayProcess.Client op = new GatewayProcess.Client(gateway.commandPort)) {
      op.await("201 Service ready");
      op.send("login op secret");
      op.await("211 Access level set to: Program");
      op.send("pp list_lock");
      op.await("420 Access denied.");
    }
  }

  @Test
  void parametersAreReadChangedWrittenBackAndReadAgain() throws Exception
  {
    c.send("pp lock LP //PP/254/p/1");
    c.await("200 OK.");
    c.send("pp start SP LP");
    c.await("200 OK.");
    // Without all, the read progress comes at the first get below rather than at the load, unlike
    // the load with all further down.
    c.send("pp load SP //PP/254/p/1");
    c.await("200 OK.");
    c.send("pp get SP GroupAddress");
    c.await("120-read 12/12");
    c.await("315 GroupAddress=0x1 0x2 0x3 0x4 0x5 0x6 0x7 0x8");
    // Indexes count from 1: element [3] is the third value, so 42 shows up as 0x2a in third place
    // on the next read.
    c.send("pp set SP GroupAddress[3] 42");
    c.await("200 OK.");
    c.send("pp save SP //PP/254/p/1");
    c.await("120-saved 1/1");
    c.await("200 OK.");
    // Confirms the save reached the bus before the session ends.
    GatewayProcess.await(bus, "A352002A");
    c.send("pp end SP");
    c.await("200 OK.");

    // a new session reads the unit again
    c.send("pp start SP2 LP");
    c.await("200 OK.");
    // A fresh session on the same lock must read the unit again, so the 0x2a seen here comes from
    // the unit, not from session memory.
    c.send("pp load SP2 //PP/254/p/1 all");
    c.await("120-read 12/12");
    c.await("200 OK.");
    c.send("pp get SP2 GroupAddress");
    c.await("315 GroupAddress=0x1 0x2 0x2a 0x4 0x5 0x6 0x7 0x8");
    c.send("pp info SP2 GroupAddress");
    c.await("343-Begin XML snippet");
    c.await("<current-value>0x1 0x2 0x2a 0x4 0x5 0x6 0x7 0x8</current-value>");
    c.await("344 End XML snippet");

    // mistakes: an unknown parameter, an index past the array, a bad number, and a value out of
    // range, which takes the parameter's default
    c.send("pp get SP2 Nope");
    c.await("460 No such parameter: Nope");
    c.send("pp set SP2 GroupAddress[9] 1");
    // The array has 8 elements, so [9] is one past the end.
    c.await("461 Array index out of range in GroupAddress (relay8.xml)");
    c.send("pp set SP2 GroupAddress[1] abc");
    c.await("463 Number format error in parameter GroupAddress (relay8.xml)");
    c.send("pp set SP2 GroupAddress[1] 300");
    c.await("200 OK.");
    c.send("pp get SP2 GroupAddress");
    // The out-of-range value resets the whole array to 0xff, not only element [1].
    c.await("315 GroupAddress=0xff 0xff 0xff 0xff 0xff 0xff 0xff 0xff");
    c.send("pp end SP2");
    c.await("200 OK.");
    c.send("pp get SP2 GroupAddress");
    c.await("408 Operation failed: Programming session not found");
    c.send("pp unlock LP");
    c.await("200 OK.");
  }

  @Test
  void rawDataDefaultsAndNewSessions() throws Exception
  {
    c.send("pp lock LR //PP/254/p/2");
    c.await("200 OK.");
    c.send("pp start SR LR");
    c.await("200 OK.");
    c.send("pp load SR //PP/254/p/2 all");
    c.await("200 OK.");
    // Reads 4 bytes from address 80 of the unit's memory as one hex string.
    c.send("pp get_raw_data SR 80 4");
    c.await("316 RawData=01020304");
    c.send("pp set_raw_data SR 83 09");
    c.await("200 OK.");
    c.send("pp save_to_source SR");
    c.await("200 OK.");
    GatewayProcess.await(bus, "A3530009");
    // The dump takes and labels addresses in hex: 0x50 is 80, so columns 50 to 53 show the bytes
    // read above, with 09 in column 53, the byte set at 83.
    c.send("pp debug mem SR 50");
    c.await("199---------|50|51|52|53|");
    c.await("199-    unit>01|02|03|09|");
    c.await("199 endparam>");
    // mistakes: an address past the memory, an odd count of hex digits
    c.send("pp set_raw_data SR 5000 00");
    c.await("408 Operation failed: Start address out of range");
    c.send("pp set_raw_data SR 80 123");
    c.await("408 Operation failed: Bad byte pairs (length not even)");

    c.send("pp reset_to_defaults SR");
    c.await("200 OK.");
    c.send("pp get SR GroupAddress");
    c.await("315 GroupAddress=0xff 0xff 0xff 0xff");
    // new only works on a session that has no unit yet; SR already loaded one.
    c.send("pp new SR KEY4 1.2.00");
    c.await("408 Operation failed: Unit already exists, can not create new");
    c.send("pp end SR");
    c.await("200 OK.");

    // a session with no unit, built from a unit type's spec
    c.send("pp start SN LR");
    c.await("200 OK.");
    c.send("pp new SN NOPE 1");
    c.await("408 Operation failed: No unit specification available for unit type NOPE, version 1");
    c.send("pp new SN KEY4 1.2.00");
    c.await("200 OK.");
    c.send("pp get_raw_data SN 80 4");
    // A unit built from its spec starts with default values, 0xff in each of the four bytes.
    c.await("316 RawData=ffffffff");
    c.send("pp save SN //PP/254/p/2");
    c.await("200 OK.");
    GatewayProcess.await(bus, "A65000FFFFFFFF");
    c.send("pp end SN");
    c.await("200 OK.");
    c.send("pp unlock LR");
    c.await("200 OK.");
  }

  @Test
  void copyToAnotherUnitAndQuickgetFromTheTagDatabase() throws Exception
  {
    c.send("pp lock LC //PP/254/p/1");
    c.await("200 OK.");
    // Copies unit 1's parameters to unit 3 using only the source's lock; unit 3 is locked
    // afterwards only to read it back.
    c.send("pp copy LC //PP/254/p/1 //PP/254/p/3");
    c.await("120-saved");
    c.await("200 OK.");
    c.send("pp lock L3 //PP/254/p/3");
    c.await("200 OK.");
    c.send("pp start S3 L3");
    c.await("200 OK.");
    c.send("pp load S3 //PP/254/p/3 all");
    c.await("200 OK.");
    c.send("pp get S3 GroupAddress");
    // The match stops after the second element because the third depends on whether the parameter
    // test has already saved 0x2a to unit 1.
    c.await("315 GroupAddress=0x1 0x2 0x");
    c.send("pp end S3");
    c.await("200 OK.");
    c.send("pp unlock L3");
    c.await("200 OK.");

    // a unit of the tag database takes the parameters; quickget reads them there
    c.send("dbcreatenet 253 Store cni 127.0.0.1:1");
    c.await("301 OID=");
    c.send("dbaddsafe 253 Unit 1 Relay");
    c.await("301 OID=");
    c.send("dbset 253/Unit[1]/UnitType RELAY8");
    c.await("200 OK.");
    c.send("dbset 253/Unit[1]/FirmwareVersion 3.1.00");
    c.await("200 OK.");
    c.send("pp start SD LC");
    c.await("200 OK.");
    c.send("pp load SD //PP/254/p/1");
    c.await("200 OK.");
    // The target is a database unit path instead of a network unit, so the parameters are stored
    // in the tag database.
    c.send("pp save SD /db/253/Unit[1]");
    c.await("200 OK.");
    // quickget reads the stored parameters from the database unit without a session.
    c.send("pp quickget 253/Unit[1] GroupAddress");
    c.await("315 GroupAddress=0x1 0x2 0x");
    c.send("pp quickget 253/Unit[1] Nope");
    c.await("460 Parameter not found");
    c.send("pp end SD");
    c.await("200 OK.");
    c.send("pp unlock LC");
    c.await("200 OK.");
  }

  @Test
  void specsFromFilesAndTheCatalog() throws Exception
  {
    c.send("pp lock LF //PP/254/p/12");
    c.await("200 OK.");
    c.send("pp start SF LF");
    c.await("200 OK.");
    c.send("pp load_from_file SF key4.xml");
    c.await("200 OK.");
    c.send("pp get_raw_data SF 80 4");
    c.await("316 RawData=ffffffff");
    c.send("pp get SF GroupAddress");
    c.await("315 GroupAddress=0xff 0xff 0xff 0xff");
    c.send("pp load_from_file SF nofile.xml");
    c.await("408 Operation failed: I/O error reading spec file");

    // a spec of other shapes: a string, ints with a skip, 16-bit ints, longs with hex limits, and
    // an int without a default
    String direct = "<protection>none</protection><program-method>direct</program-method></param>";
    // Specs are looked up by file name under the working folder's unitspec/, so a file written
    // here can be loaded at once.
    Files.writeString(dir.resolve("unitspec").resolve("shapes.xml"), "<parameters>"
      + "<param><name>Name</name><type>string</type><address>90</address><array-size>8</array-size>"
      + "<default-value>abcdefgh</default-value>" + direct
      + "<param><name>Skip</name><type>int</type><address>100</address><array-size>3</array-size>"
      + "<array-skip>1</array-skip><default-value>1 2 3</default-value>" + direct
      + "<param><name>Wide</name><type>int</type><address>110</address><array-size>2</array-size>"
      + "<bit-size>16</bit-size><default-value>1 2</default-value>" + direct
      + "<param><name>Longs</name><type>long</type><address>120</address><array-size>2</array-size>"
      + "<bit-size>16</bit-size><min-value>$0</min-value><max-value>$3E8</max-value><default-value>7 8</default-value>" + direct
      + "<param><name>NoDef</name><type>int</type><address>130</address><min-value>0</min-value>"
      + "<max-value>100</max-value>" + direct + "</parameters>");
    c.send("pp load_from_file SF shapes.xml");
    c.await("200 OK.");
    c.send("pp set SF Name[3] ab");
    c.await("200 OK.");
    c.send("pp get SF Name");
    // After Name[3] is set to ab, the whole string reads back as abab.
    c.await("315 Name=abab");
    c.send("pp set SF Name abcdefg\u00e9");
    c.await("200 OK.");
    c.send("pp get SF Name");
    c.await("315 Name=abcdefg\u00e9");
    c.send("pp set SF Skip[2] 7");
    c.await("200 OK.");
    c.send("pp get SF Skip");
    // Element [2] is set despite the one-byte skip between elements; the other two keep their
    // defaults.
    c.await("315 Skip=0x1 0x7 0x3");
    c.send("pp set SF Wide[2] 0x55");
    c.await("200 OK.");
    c.send("pp get SF Wide");
    c.await("315 Wide=0x1 0x55");
    c.send("pp set SF Longs 5 2000");
    c.await("200 OK.");
    c.send("pp get SF Longs");
    // 2000 is above the limit $3E8, which is 1000, so the set is accepted but both values go back
    // to their defaults 7 and 8.
    c.await("315 Longs=0x7 0x8");
    c.send("pp set SF NoDef 200");
    // NoDef has no default to fall back on, so 200, above its max of 100, is refused instead.
    c.await("462 Value out of range in NoDef (shapes.xml)");
    // goc2 parameters below 256: a nibble at address 0, and a run of 16 bytes read as one block
    String goc2 = "<protection>none</protection><program-method>goc2</program-method></param>";
    // Written before the load of unit 12 below, which then reads Run back as sixteen zeros.
    Files.writeString(dir.resolve("unitspec").resolve("pclocal.xml"), "<parameters>"
      + "<param><name>Nibble</name><type>int</type><address>0</address><bit-size>4</bit-size>"
      + "<default-value>1</default-value>" + goc2
      + "<param><name>Run</name><type>int</type><address>140</address><array-size>16</array-size>"
      + "<default-value>0 0 0 0 0 0 0 0 0 0 0 0 0 0 0 0</default-value>" + goc2 + "</parameters>");
    c.send("pp load SF //PP/254/p/12 all");
    c.await("200 OK.");
    c.send("pp get SF Run");
    c.await("315 Run=0x0 0x0 0x0 0x0 0x0 0x0 0x0 0x0 0x0 0x0 0x0 0x0 0x0 0x0 0x0 0x0");
    c.send("pp end SF");
    c.await("200 OK.");
    c.send("pp unlock LF");
    c.await("200 OK.");

    c.send("pp get_unit_spec relay8.xml");
    // Spelt with a capital S here, unlike the snippet lines of pp info.
    c.await("343-Begin XML Snippet");
    c.await("<name>GroupAddress</name>");
    c.await("344 End XML Snippet");
    c.send("pp get_unit_spec nofile.xml");
    c.await("408 Operation failed: I/O error reading spec file");

    c.send("pp get_unit_catalog");
    c.await("343-Begin XML Snippet");
    c.await("<unit-spec-name>relay8.xml</unit-spec-name>");
    c.await("344 End XML Snippet");
    c.send("pp reload_catalog");
    c.await("200 OK.");
    c.send("pp catalog_info");
    c.await("133-SpecVersion=1.0");
    // Lists the catalog numbers matching a unit type and firmware version; an unknown pair fails
    // with 408.
    c.send("pp list_catalog_numbers RELAY8 3.1.00");
    c.await("133 RELAY8");
    c.send("pp list_catalog_numbers NOPE 1");
    c.await("408 Operation failed: No matching catalog numbers");
  }
}
