package com.brinono.cgate;

import java.nio.file.Path;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The test traffic words (test_spam lighting, ereport, list, stop), the label words (lighting
 * label, lighting unicodelabel, enable label, the label group), the project identify words and
 * topology, on a network open and synced on the bus interface stand-in, with a display unit at 20.
 */
class LabelSpamTopologyTest
{
  @TempDir
  static Path dir;
  static BlockingQueue<String> bus = new LinkedBlockingQueue<>();
  static Process standIn;
  static GatewayProcess gateway;
  static GatewayProcess.Client c;
  static int busPort;

  @BeforeAll
  static void openNetwork() throws Exception
  {
    busPort = GatewayProcess.freePort();
    // Unit 20 is the one given a display, which the label group words use.
    standIn = GatewayProcess.startBusInterface(busPort, bus, "--units", "1:output,2:input,20:input:EDLT");
    gateway = new GatewayProcess(dir, "network.source=file");
    GatewayProcess.await(bus, "listening");
    gateway.awaitConsole("is running.");
    c = new GatewayProcess.Client(gateway.commandPort);
    c.await("201 Service ready");
    GatewayProcess.openNetwork(c, "LS", busPort);
    c.send("net sync 254");
    // The unit list is the first line of the reply, before the final 200.
    c.await("Net Sync: Units at: 1, 2, 12, 20");
    c.await("200 OK.");
    // the unit stage goes on after the reply: wait until the lighting application is learnt
    String reply = "";
    // Up to 60 tries at 500 ms each, about 30 s. Both the 300 reply and an error reply contain the
    // text, and the text is checked before the 4xx check, so an error reply is returned here
    // rather than failing the wait.
    for (int i = 0; i < 60 && !reply.startsWith("300"); i++) {
      Thread.sleep(500);
      c.send("get //LS/254/56/1 Level");
      reply = c.await(" //LS/254/56");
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
  void testSpamStartsListsAndStopsSessions() throws Exception
  {
    c.send("test_spam list");
    c.await("350 no active spam sessions.");
    c.send("test_spam lighting //LS/254 500");
    // A continued line with the session id, then the final 200. Ids count from 1 in the order
    // sessions start, so the ereport session below gets id 2.
    c.await("301-id=1");
    c.await("200 OK.");
    // The Java escape puts one backslash before the text.
    GatewayProcess.await(bus, "<- \\0538");
    // an off command (01, after the header is known) does not end the session
    GatewayProcess.await(bus, "<- 01");
    c.send("test_spam list");
    c.await("300 id=1 type=lighting network=254 started=");
    c.send("test_spam stop 1");
    c.await("207-stopped session 1");
    c.await("200 OK.");

    c.send("test_spam ereport //LS/254 100 2");
    c.await("301-id=2");
    c.await("200 OK.");
    GatewayProcess.await(bus, "<- \\05CE00");

    // mistakes: no interval, a session that does not exist
    c.send("test_spam lighting //LS/254");
    c.await("400 Syntax Error: Missing parameter : <interval>");
    c.send("test_spam stop 99");
    c.await("408 Operation failed: session not found.");
  }

  @Test
  void labelWordsReachTheUnits() throws Exception
  {
    c.send("lighting label //LS/254/56 0 1 - TEXT Kitchen");
    c.await("200 OK.");
    c.send("lighting unicodelabel //LS/254/56 0 1 - F0 TEXT Kitchen");
    c.await("200 OK.");
    c.send("enable label //LS/254/203 0 1 - TEXT Fan");
    c.await("200 OK.");

    // a language above 255
    c.send("lighting label //LS/254/56 300 1 - TEXT Kitchen");
    c.await("400 Syntax Error: Integer parameter is out of range : <language>");
  }

  @Test
  void labelGroupClearsAndSetsTheDisplayUnit() throws Exception
  {
    c.send("label clearedlt //LS/254/p/20");
    c.await("200 OK.");
    GatewayProcess.await(bus, "C1EA");
    c.send("label clear //LS/254/56 20 1");
    c.await("200 OK.");
    c.send("label kfiset //LS/254/56 20 1 2 3 4 5 6 7 15");
    c.await("200 OK.");
    c.send("label kfiget //LS/254/56 20");
    // The first and last lines of the reply carry the first and last values set above.
    c.await("300-kfi1=1");
    c.await("300 kfi8=15");

    // a unit that has no display, an indicator above 15
    c.send("label clearedlt //LS/254/p/1");
    c.await("402 Operation not supported by: //LS/254/p/1");
    c.send("label kfiset //LS/254/56 20 1 2 3 4 5 6 7 16");
    c.await("400 Syntax Error: Integer parameter is out of range : <kfi-8>");
  }

  @Test
  void projectIdentifyAndTopologyReadTheInterface() throws Exception
  {
    // a name whose code is shorter than six bytes
    c.send("net set_project_identify 254 !!");
    c.await("200 OK.");
    c.send("net set_project_identify 254 LSNAME");
    c.await("200 OK.");
    c.send("net project_identify cni@127.0.0.1:" + busPort);
    // The four units match the sync reply above.
    c.await("305 Project=LSNAME UnitCount=4");
    c.send("topology explore cni@127.0.0.1:" + busPort);
    c.await("323-Network Found NET0 127.0.0.1:" + busPort);
    c.await("321-Network Serial NET0 LSNAME");
    c.await("324 Bridges Found NET0 0");

    // a name outside the six-bit characters, no EXPLORE word, no interface
    c.send("net set_project_identify 254 a~b");
    c.await("408 Operation failed: Character out of sixbit range");
    c.send("topology cni@127.0.0.1:" + busPort);
    c.await("400 Syntax Error");
    c.send("topology explore");
    c.await("408 Operation failed: No interfaces to explore");
  }
}
