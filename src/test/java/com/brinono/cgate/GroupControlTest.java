package com.brinono.cgate;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The group words on a network open on the bus interface stand-in: on, off, ramp and
 * terminateramp (plain and under "lighting") reach the bus, the stand-in's group level follows,
 * the gateway's Level follows and the level change is reported as an event; and the object words
 * (get, set, do, getstate, getstatus, id, new, debug, send) answer on the same network.
 */
class GroupControlTest
{
  @TempDir
  static Path dir;
  static BlockingQueue<String> bus = new LinkedBlockingQueue<>();
  static Process standIn;
  static GatewayProcess gateway;
  static GatewayProcess.Client c;
  static GatewayProcess.Client events;

  @BeforeAll
  static void openNetwork() throws Exception
  {
    int busPort = GatewayProcess.freePort();
    standIn = GatewayProcess.startBusInterface(busPort, bus);
    gateway = new GatewayProcess(dir, List.of("-Djavax.comm.tcp=127.0.0.1:" + busPort),
      "network.source=file");
    GatewayProcess.await(bus, "listening");
    gateway.awaitConsole("is running.");
    // the event client is registered a moment after it connects: sessions are opened until one
    // of them is reported
    events = new GatewayProcess.Client(gateway.eventPort);
    for (int i = 0; i < 20 && events.lines.isEmpty(); i++) {
      try (GatewayProcess.Client probe = new GatewayProcess.Client(gateway.commandPort)) {
        probe.await("201 Service ready");
      }
      Thread.sleep(250);
    }
    c = new GatewayProcess.Client(gateway.commandPort);
    c.await("201 Service ready");
    c.send("project new NT");
    c.await("200");
    c.send("project save NT");
    c.await("200");
    Files.writeString(dir.resolve("config").resolve("NT-networks.txt"),
      "254 cni 127.0.0.1:" + busPort + "\n253 cni 127.0.0.1:" + GatewayProcess.freePort() + "\n");
    c.send("project load NT");
    c.await("200");
    c.send("project start NT");
    c.await("200");
    String state = "";
    for (int i = 0; i < 80 && !state.contains("running"); i++) {
      Thread.sleep(500);
      c.send("get //NT/254 InterfaceState");
      state = c.await("InterfaceState=");
    }
  }

  @AfterAll
  static void stop() throws Exception
  {
    c.close();
    events.close();
    gateway.close();
    standIn.destroy();
  }

  /** Asks the stand-in for its state until the application's line shows the text. */
  private static void awaitBusLevel(String text) throws Exception
  {
    String line = "";
    for (int i = 0; i < 40 && !line.contains(text); i++) {
      Thread.sleep(250);
      standIn.getOutputStream().write("show\n".getBytes());
      standIn.getOutputStream().flush();
      line = GatewayProcess.await(bus, "app 38:");
    }
    if (!line.contains(text)) {
      throw new AssertionError(line);
    }
  }

  @Test
  void groupWordsReachTheBusAndSetTheLevel() throws Exception
  {
    c.send("on //NT/254/56/1");
    c.await("200 OK: //NT/254/56/1");
    awaitBusLevel(" 1=255 ");
    // the group's own event level lets its level 7 events past the global level 5
    c.send("set //NT/254/56/1 EventLevel 7");
    c.await("200 OK: //NT/254/56/1");
    c.send("get //NT/254/56/1 Level");
    c.await("300 //NT/254/56/1: Level=255");

    c.send("lighting ramp //NT/254/56/2 50% 4s");
    c.await("200 OK: //NT/254/56/2");
    awaitBusLevel(" 2=127 ");
    c.send("lighting terminateramp //NT/254/56/2");
    c.await("200 OK: //NT/254/56/2");

    c.send("off //NT/254/56/1 force");
    c.await("200 OK: //NT/254/56/1");
    events.await("730 //NT/254/56/1 new level=0");
    c.send("lighting on //NT/254/56/2");
    c.await("200 OK: //NT/254/56/2");
    awaitBusLevel("1=0 2=255 ");
    c.send("getstate //NT/254/56/2");
    c.await("300 //NT/254/56/2: state=255");
    c.send("lighting off //NT/254/56/2");
    c.await("200 OK: //NT/254/56/2");
    c.send("ramp //NT/254/56/1 100");
    c.await("200 OK: //NT/254/56/1");
    awaitBusLevel("1=100 2=0 ");

    // mistakes: a group beyond the application, a level out of range, a missing level
    c.send("on //NT/254/56/401");
    c.await("401 Bad object or device ID: //NT/254/56/401 (Invalid lighting group address)");
    c.send("ramp //NT/254/56/1 300");
    c.await("403 Unsupported ramp level: 300");
    c.send("ramp //NT/254/56/1");
    c.await("400 Syntax Error: Missing parameter : <level>");
    // a network that is not open drops the command: the group keeps its level
    c.send("on //NT/253/56/1");
    c.await("200 OK: //NT/253/56/1");
    c.send("get //NT/253/56/1 Level");
    c.await("300 //NT/253/56/1: Level=0");
  }

  @Test
  void objectWordsAnswer() throws Exception
  {
    // only the group words create a group; get, set and do find it
    c.send("set //NT/254/56/3 Level 128");
    c.await("401 Bad object or device ID");
    c.send("on //NT/254/56/3");
    c.await("200 OK: //NT/254/56/3");
    c.send("set //NT/254/56/3 Level 128");
    c.await("200 OK: //NT/254/56/3");
    awaitBusLevel(" 3=128 ");
    // the network lists the groups of its default application
    c.send("get //NT/254 Groups");
    assertTrue(("," + c.await("300 //NT/254: Groups=").split("=")[1] + ",").contains(",3,"));
    c.send("do //NT/254/56/3 Off");
    c.await("200 OK: //NT/254/56/3");
    c.send("set //NT/254/56/3 RampTime 5");
    c.await("200 OK: //NT/254/56/3");
    c.send("show //NT/254/56/3 *");
    c.await("300-//NT/254/56/3: RampTime=5");
    c.send("get //NT/254/56/3 ?");
    c.await("300 //NT/254/56/3: Parameters=");
    c.send("get //NT/254/56/3 ??");
    c.await("102 //NT/254/56/3: Level - The current level of this group");
    c.send("set //NT/254/56/3 Level 256");
    c.await("405 Parameter out of range: //NT/254/56/3 (Integer value outside of valid range)");
    c.send("get //NT/254/56/3 Nosuch");
    c.await("402 Operation not supported by: //NT/254/56/3 (Parameter nosuch not found)");

    c.send("getstatus //NT/254");
    c.await("300 //NT/254: interfaceType=cni interfaceAddress=");
    c.send("getstatus //NT/254/56/3");
    c.await("300 //NT/254/56/3: state=");
    c.send("id //NT/254/56/3");
    c.await("300 //NT/254/56/3: address=//NT/254/56/3 OID=");
    c.send("new //NT/254 56");
    c.await("200 OK: //NT/254/56");
    c.send("debug //NT/254");
    c.await("300-Network: 254");
    c.send("debug //NT/254/56/3");
    c.await("408 Operation failed: Object is not debuggable.");
    c.send("send //NT/254 \\0538007904");
    c.await("300 Response=");
    awaitBusLevel(" 4=255 ");
  }
}
