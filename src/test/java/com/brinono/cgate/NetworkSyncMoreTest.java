package com.brinono.cgate;

import java.nio.file.Path;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The other NET words and RECALL/STORE on a synced network of the bus interface stand-in (an
 * output unit at 1, a key input unit at 2, the interface at 12), each with a mistake it refuses.
 */
class NetworkSyncMoreTest
{
  /**
   * Static, so one folder serves all tests; it is the gateway's working folder, where its config
   * and project files are kept.
   */
  @TempDir
  static Path dir;

  static Process standIn;
  static final BlockingQueue<String> bus = new LinkedBlockingQueue<>();
  static GatewayProcess gateway;
  static GatewayProcess.Client c;
  static int busPort;

  @BeforeAll
  static void openAndSync() throws Exception
  {
    busPort = GatewayProcess.freePort();
    standIn = GatewayProcess.startBusInterface(busPort, bus);
    gateway = new GatewayProcess(dir);
    GatewayProcess.await(bus, "listening");
    gateway.awaitConsole("is running.");
    c = new GatewayProcess.Client(gateway.commandPort);
    c.await("201 Service ready");
    GatewayProcess.openNetwork(c, "SY", busPort);
    c.send("net sync 254");
    // The sync's progress line comes before its 200 reply, but the unit stage goes on after that
    // reply, so setup waits for idle too.
    c.await("Net Sync: Units at: 1, 2, 12");
    c.await("200 OK.");
    awaitIdle("//SY/254");
  }

  /** Waits until the unit stage, which goes on after a sync's reply, has ended. */
  static void awaitIdle(String network) throws Exception
  {
    // Asks at most 60 times, sleeping 500 ms after each reply that is not idle, so about 30 s plus
    // the reply waits. Each c.await also fails on a 4xx reply or after 60 s without a SyncState
    // line.
    for (int i = 0; i < 60; i++) {
      c.send("get " + network + " SyncState");
      if (c.await("SyncState=").endsWith("SyncState=idle")) {
        return;
      }
      Thread.sleep(500);
    }
    throw new AssertionError("sync did not end");
  }

  @AfterAll
  static void stop() throws Exception
  {
    // If setup threw before a field was set, cleanup skips it, so no NullPointerException hides
    // the first error.
    if (c != null) {
      c.close();
    }
    if (gateway != null) {
      gateway.close();
    }
    if (standIn != null) {
      standIn.destroy();
    }
  }

  @Test
  void syncStopStopsARunningSync() throws Exception
  {
    // reopened, the network is new again, and its sync's discovery puts it in the sync state
    c.send("net close 254");
    c.await("200 OK: //SY/254");
    c.send("net open 254");
    c.await("200 OK: //SY/254");
    // c is still waiting for its sync's reply when the stop is sent, so a second session sends it.
    // A new session has no project in use, hence "project use SY" first.
    try (GatewayProcess.Client other = new GatewayProcess.Client(gateway.commandPort)) {
      other.await("201 Service ready");
      other.send("project use SY");
      other.await("200 OK.");
      c.send("net sync 254");
      c.await("Net Sync: starting network discovery");
      other.send("net syncstop //SY/254");
      other.await("120-Sync stop requested.");
      other.await("200 OK.");
    }
    // The await checks the text before its 4xx rule, so an expected 408 line is returned and does
    // not fail the wait.
    c.await("Net Sync: Aborted");
    c.await("408 Operation failed: sync failed");
    awaitIdle("//SY/254");
    c.send("net list");
    String list = c.await("network=254 ");
    if (!list.contains("State=ok")) {
      throw new AssertionError(list);
    }

    // With no sync running, syncstop answers with a 120 line and then 408. A unit address instead
    // of a network is refused with 401.
    c.send("net syncstop //SY/254");
    c.await("120-No sync in progress.");
    c.await("408 Operation failed: Sync stop failed");
    c.send("net syncstop //SY/254/p/1");
    c.await("401 Bad object or device ID.");
  }

  @Test
  void pinguListsTheUnits() throws Exception
  {
    c.send("net pingu //SY/254");
    c.await("302-Units=1, 2, 12");
    c.await("200 OK.");
    c.send("net pingu");
    c.await("400 Syntax Error: Missing parameter : <network>");
  }

  @Test
  void checkUnitReportsEachAddress() throws Exception
  {
    c.send("net checkunit //SY/254 1");
    c.await("units detected at address: 1");
    // no unit answers at 5
    c.send("net checkunit //SY/254 5");
    c.await("120 No units detected at address: 5");
    c.send("net checkunit //SY/254 x");
    c.await("400 Syntax Error: Invalid integer parameter : <addresses>");
  }

  @Test
  void storeThenRecallAUnitByte() throws Exception
  {
    // Stores 5 at $30 on unit 1. The recall of one byte from $30 then shows it both in hex and in
    // decimal, as "$5(5)".
    c.send("store //SY/254/p/1 $30 5");
    c.await("200 OK: //SY/254/p/1");
    c.send("recall //SY/254/p/1 $30 1");
    c.await("300 //SY/254/p/1: recall=$5(5)");
    c.send("recall //SY/254/p/1 250 8");
    c.await("405 Parameter out of range.");
    c.send("store //SY/254/p/1 x");
    c.await("400 Syntax Error.");
  }

  @Test
  void syncNewFindsNoNewUnits() throws Exception
  {
    c.send("net syncnew //SY/254");
    c.await("408 Operation failed: No new units found");
    c.send("net syncnew //SY/254 x");
    c.await("400 Syntax Error: Invalid integer parameter : <retries>");
  }

  @Test
  void checkUnravelPointsToCheckUnit() throws Exception
  {
    c.send("net check_unravel //SY/254");
    c.await("400 Syntax Error: This command is obsolete.  Please use 'net checkunit' instead.");
  }

  @Test
  void unravelMovesNoUnits() throws Exception
  {
    c.send("net unravel //SY/254");
    c.await("120-Unravel: MMI units at: 1, 2, 12");
    c.await("120-Unravel: units moved: 0");
    c.await("200 OK.");
    c.send("net unravel //SY/254 matchdb");
    c.await("120-Unravel: no matching network in the tag database, database addresses not used");
    c.await("200 OK.");
    c.send("net unravelunit //SY/254 1");
    c.await("120-Unravel: units moved: 0");
    c.await("200 OK.");
    c.send("net unravelunit //SY/254 x");
    c.await("400 Syntax Error: Invalid integer parameter : <addresses>");
    c.send("net unravel //SY/254 extra");
    c.await("400 Syntax Error: Invalid parameter : [MATCHDB]");
  }

  @Test
  void aSyncIsScheduledClearOfTheOtherNetworksLastSync() throws Exception
  {
    // Syncs 254 first, so that 252's next sync has a recent sync of 254 to be kept clear of.
    c.send("net sync //SY/254");
    c.await("200 OK.");
    awaitIdle("//SY/254");
    c.send("net create 252 cni 127.0.0.1:" + busPort);
    c.await("200 OK.");
    c.send("net open 252");
    c.await("200 OK: //SY/252");
    c.send("set //SY/252 SyncTime 10");
    c.await("200 OK: //SY/252");
    c.send("net sync //SY/252");
    c.await("200 OK.");
    awaitIdle("//SY/252");
    // 10 s after its sync lies within the padding (minutes) around the sync of 254 just before
    c.send("get //SY/252 NextSyncTime");
    String next = c.await("NextSyncTime=");
    // NextSyncTime is read in local time, from the text after '='. For example, if it is now
    // 12:00:00, an unmoved SyncTime of 10 s would give about 12:00:10. That is before 12:01:00, so
    // the test fails.
    long millis = new java.text.SimpleDateFormat("yyyyMMdd-HHmmss").parse(next.substring(next.indexOf('=') + 1)).getTime();
    if (millis < System.currentTimeMillis() + 60_000) {
      throw new AssertionError("next sync not moved clear of 254's sync: " + next);
    }
    // 252 is closed so that it does not stay open for the tests that follow.
    c.send("net close 252");
    c.await("200 OK: //SY/252");
  }

  @Test
  void unravelMovesOneOfTwoUnitsAtAnAddress() throws Exception
  {
    int port = GatewayProcess.freePort();
    BlockingQueue<String> out = new LinkedBlockingQueue<>();
    // Two units answer at address 5 (an output and an input), so the first sync reports unit
    // errors there. The unravel then moves one of them.
    Process twins = GatewayProcess.startBusInterface(port, out, "--units", "1:output,5:output,5:input", "--quiet");
    try {
      GatewayProcess.await(out, "listening");
      c.send("net create 253 cni 127.0.0.1:" + port);
      c.await("200 OK.");
      c.send("net open 253");
      c.await("200 OK: //SY/253");
      c.send("net sync //SY/253");
      c.await("Net Sync: Unit errors at: 5");
      awaitIdle("//SY/253");
      c.send("net unravel //SY/253");
      c.await("120-Unravel: moving unit ");
      c.await("120-Unravel: units moved: 1");
      c.await("200 OK.");
      c.send("net sync //SY/253");
      // After the move, the second sync finds the moved unit at 254, which the tree shows as $fe.
      c.await("Net Sync: Units at: 1, 5, 12, 254");
      c.await("200 OK.");
      awaitIdle("//SY/253");
      c.send("tree //SY/253");
      c.await("320-//SY/253/p/5 ($5) type=");
      c.await("320-//SY/253/p/254 ($fe) type=");
      c.send("net close 253");
      c.await("200 OK: //SY/253");
    } finally {
      twins.destroy();
    }
  }

  @Test
  void learnSendsAGrade() throws Exception
  {
    c.send("net learn //SY/254 56 1 5");
    c.await("200 OK.");
    // application 56, learn code 03, grade 1, group 5 and their checksum
    GatewayProcess.await(bus, "<- \\053800030105FA");
    // The same learn with grade 3 instead of 1 is refused with 400.
    c.send("net learn //SY/254 56 3 5");
    c.await("400 Syntax Error.");
  }

  @Test
  void clocksListsEachUnit() throws Exception
  {
    c.send("net clocks //SY/254");
    // Unit 1 reports its clock and burden flags. Only the start of unit 12's line is checked.
    c.await("120-address=1 output_units=1 clocks_enabled=1 clocks_active=1 burdens_enabled=0");
    c.await("120-address=12 output_units=1");
    c.await("200 OK.");
    c.send("net clocks");
    c.await("400 Syntax Error: Missing parameter : <network>");
  }
}
