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
 * More group words on a network open on the bus interface stand-in: a c-group from
 * config/cgroups.txt reaches each of its groups, a scene of a scene manager plays and records
 * its groups' levels, "ci" reads and sets group levels and "test_response" (access level 6,
 * granted by the access file) injects a response.
 */
class GroupControlMoreTest
{
  @TempDir
  static Path dir;
  static BlockingQueue<String> bus = new LinkedBlockingQueue<>();
  static Process standIn;
  static GatewayProcess gateway;
  static GatewayProcess.Client c;

  @BeforeAll
  static void openNetwork() throws Exception
  {
    Files.createDirectories(dir.resolve("config"));
    Files.writeString(dir.resolve("config").resolve("access.txt"), "interface 127.0.0.1 Debug\n");
    // Defines c-group cg1 with groups 5 and 6 as its members.
    Files.writeString(dir.resolve("config").resolve("cgroups.txt"),
      "cg1 switch //NT/254/56/5 //NT/254/56/6\n");
    Files.createDirectories(dir.resolve("scene").resolve("mgr"));
    // Scene "evening" of manager "mgr" is read from scene/mgr/evening.txt.
    Files.writeString(dir.resolve("scene").resolve("mgr").resolve("evening.txt"),
      "set //NT/254/56/7 255\nset //NT/254/56/8 100\n");
    int busPort = GatewayProcess.freePort();
    standIn = GatewayProcess.startBusInterface(busPort, bus);
    // The system property gives the gateway's JVM the bus interface's address.
    gateway = new GatewayProcess(dir, List.of("-Djavax.comm.tcp=127.0.0.1:" + busPort),
      "network.source=file", "use-cgroups=yes", "use-scenes=yes");
    // The bus interface must be listening before the gateway tries to reach it.
    GatewayProcess.await(bus, "listening");
    gateway.awaitConsole("is running.");
    c = new GatewayProcess.Client(gateway.commandPort);
    c.await("201 Service ready");
    c.send("project new NT");
    c.await("200");
    c.send("project save NT");
    c.await("200");
    // Written after the save and before the load, so the load takes network 254 from this file.
    Files.writeString(dir.resolve("config").resolve("NT-networks.txt"), "254 cni 127.0.0.1:" + busPort + "\n");
    c.send("project load NT");
    c.await("200");
    c.send("project start NT");
    c.await("200");
    String state = "";
    // Up to 80 tries at 500 ms each, about 40 s. If the network never runs, the loop ends and the
    // tests fail on their own waits.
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
    gateway.close();
    standIn.destroy();
  }

  /** Asks the stand-in for its state until the application's line shows the text. */
  private static void awaitBusLevel(String text) throws Exception
  {
    String line = "";
    // Up to 40 tries at 250 ms each, about 10 s. Each "show" makes the bus interface print its
    // state, and the wait takes the next "app 38:" line, dropping the lines before it.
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

  /**
   * Groups 3 and 5 to 8 are used only in this class, so the shared gateway's state from one test
   * does not change another test's expected levels.
   */
  @Test
  void cGroupRampReachesEachGroup() throws Exception
  {
    // the members are found once the groups exist
    c.send("on //NT/254/56/5");
    c.await("200 OK: //NT/254/56/5");
    c.send("on //NT/254/56/6");
    c.await("200 OK: //NT/254/56/6");
    // The spaces keep "5=255" from also matching "15=255".
    awaitBusLevel(" 5=255 6=255 ");
    c.send("do cg1 Ramp 100 0");
    c.await("200 OK: cg1");
    awaitBusLevel(" 5=100 6=100 ");
    c.send("off cg1");
    c.await("200 OK: cg1");
    awaitBusLevel(" 5=0 6=0 ");
    c.send("do cgx Ramp 100");
    c.await("401 Bad object or device ID: cgx (Object not found)");
  }

  @Test
  void scenePlaysAndRecords() throws Exception
  {
    c.send("scene play mgr evening");
    c.await("200 OK.");
    awaitBusLevel(" 7=255 8=100");
    // record writes the levels the groups have now, in the file's own form
    c.send("scene record mgr evening");
    c.await("200 OK.");
    Path file = dir.resolve("scene").resolve("mgr").resolve("evening.txt");
    String text = "";
    // The file is rewritten once the record is done: group 8's line then ends in "100 0", while
    // group 7's line keeps 255.
    for (int i = 0; i < 40 && !text.contains("set //NT/254/56/8 100 0"); i++) {
      Thread.sleep(250);
      text = Files.readString(file);
    }
    assertTrue(text.contains("set //NT/254/56/7 255") && text.contains("set //NT/254/56/8 100 0"), text);

    c.send("scene play mgr nosuch");
    c.await("407 Error processing scene");
    c.send("scene play nomgr evening");
    c.await("401 Bad object or device ID");
  }

  @Test
  void ciAndTestResponse() throws Exception
  {
    // the application is found once a group of it exists
    c.send("on //NT/254/56/3");
    c.await("200 OK: //NT/254/56/3");
    // A ci reply echoes the tag: tag 8 gives "310 8 200".
    c.send("ci 8 set 16 //NT/254/56 3 1 200");
    c.await("310 8 200");
    c.send("ci 9 get 16 //NT/254/56 3 1");
    c.await("310 9 200");
    // Application 99 has no group, so the reply is 311 with 0.
    c.send("ci 10 get 16 //NT/254/99 3 1");
    c.await("311 10 0");
    c.send("test_response //NT/254 nothing");
    c.await("200 OK.");
    c.send("test_response //NT/254");
    c.await("400 Syntax Error.");
  }
}
