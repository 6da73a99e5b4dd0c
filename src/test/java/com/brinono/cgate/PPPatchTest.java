package com.brinono.cgate;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The patch words of pp (patch_version, check_patch, write_patch) with the patch set the gateway
 * ships (patchset.zip), on a network open and synced on the bus interface stand-in, and the
 * --patchversion start option.
 */
class PPPatchTest
{
  @TempDir
  static Path dir;
  static BlockingQueue<String> bus = new LinkedBlockingQueue<>();
  static Process standIn;
  static GatewayProcess gateway;
  /**
   * One client serves every test, so each test relies on the level-7 login made in openNetwork.
   */
  static GatewayProcess.Client c;

  @BeforeAll
  static void openNetwork() throws Exception
  {
    int busPort = GatewayProcess.freePort();
    standIn = GatewayProcess.startBusInterface(busPort, bus);
    gateway = new GatewayProcess(dir, "network.source=file");
    GatewayProcess.await(bus, "listening");
    gateway.awaitConsole("is running.");
    c = new GatewayProcess.Client(gateway.commandPort);
    c.await("201 Service ready");
    // pp needs level 7: a user of that level, logged in
    c.send("access add user prog secret Brinono");
    c.await("200 OK.");
    c.send("login prog secret");
    c.await("211 Access level set to: Brinono");
    GatewayProcess.openNetwork(c, "PT", busPort);
    c.send("net sync 254");
    c.await("Net Sync: Units at: 1, 2, 12");
    c.await("200 OK.");
    // the unit stage goes on after the reply: wait until the key unit's type and version are learnt
    String reply = "";
    // Up to 60 tries at 500 ms, about 30 s. Any reply line with a space ends a try; only a 327
    // patch list means the key unit is known. If the loop runs out, nothing fails here, and the
    // tests fail later.
    for (int i = 0; i < 60 && !reply.startsWith("327"); i++) {
      Thread.sleep(500);
      c.send("pp check_patch //PT/254/p/2 list");
      reply = c.await(" ");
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
  void patchVersionIsThePatchSetsVersion() throws Exception
  {
    c.send("pp patch_version");
    c.await("301 version=1.0");
    c.send("pp patch_version debug");
    c.await("301-version=1.0");
    c.await("347-PatchSet file=patchset.zip version=1.0");

    // the start option prints it too; in a folder without the patch set it fails
    Process p = GatewayProcess.start(dir, "--patchversion");
    // Run in dir, the gateway's own folder, which holds the patch set read above.
    assertEquals(0, p.waitFor());
    assertEquals("1.0", new String(p.getInputStream().readAllBytes(), StandardCharsets.UTF_8).trim());
    Path empty = Files.createDirectories(dir.resolve("empty"));
    p = GatewayProcess.start(empty, "--patchversion");
    assertEquals(1, p.waitFor());
    assertTrue(new String(p.getInputStream().readAllBytes(), StandardCharsets.UTF_8)
        .contains("Patch set file not found: patchset.zip"));
  }

  @Test
  void checkPatchListsTheUnitsPatches() throws Exception
  {
    c.send("pp check_patch //PT/254/p/1 list");
    c.await("327 Version=01 Name=relay8-3.1.00-01.txt Special=false Description=Relay unit patch 1");
    // unfiltered, the special patch shows too
    c.send("pp check_patch //PT/254/p/1 list nofilter");
    c.await("327-Version=01 Name=relay8-3.1.00-01.txt");
    c.await("327 Version=02 Name=relay8-3.1.00-02.txt Special=true");
    c.send("pp check_patch //PT/254/p/12 xml");
    c.await("343-Begin XML Snippet");
    c.await("<patch-file-name>pclocal-2.0.00-01.txt</patch-file-name>");
    c.await("344 End XML Snippet");

    // mistakes: an output type that is neither list nor xml, a unit that is not there
    c.send("pp check_patch //PT/254/p/1 text");
    c.await("400 Syntax Error: bad output type, must be either list or xml");
    c.send("pp check_patch //PT/254/p/99 list");
    // Unit 99 was not among the units the sync found (1, 2, 12).
    c.await("401 Bad object or device ID: Bad address");
  }

  @Test
  void writePatchWritesItIntoTheUnit() throws Exception
  {
    // With simulate, only the patch bytes are shown; the real write below wraps them in the F0 and
    // F1 writes, in this order.
    c.send("pp write_patch //PT/254/p/2 01 simulate");
    c.await("120-simulate write C0: 01 04 08 0C");
    c.await("200 OK.");

    c.send("pp write_patch //PT/254/p/1 01");
    c.await("120-write F0: 00");
    c.await("120-write F1: FF");
    c.await("120-write C0: 01 10 20 30 40 50 60 70");
    c.await("120-write C8: A5 5A");
    c.await("120-write F1: 01");
    c.await("120-write F0: 01");
    c.await("200 OK.");
    // the patch bytes reached the unit, and were read back
    GatewayProcess.await(bus, "AAC0000110203040506070");
    GatewayProcess.await(bus, "1AC008");

    // mistakes: a version that is not hex, a patch the set does not have
    c.send("pp write_patch //PT/254/p/1 zz");
    c.await("400 Syntax Error: bad patch version");
    // 07 is valid hex, so this fails on the patch set lookup, not on syntax.
    c.send("pp write_patch //PT/254/p/1 07");
    c.await("408 Operation failed: No patch 07 for RELAY8 version 3.1.00");
  }
}
