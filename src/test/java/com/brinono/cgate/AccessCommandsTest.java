package com.brinono.cgate;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Login, logout and the ACCESS commands through the command port, starting from the access file
 * the gateway writes in a new working folder, and a connection the access file grants nothing.
 */
class AccessCommandsTest
{
  @TempDir
  static Path dir;
  static GatewayProcess gateway;

  @BeforeAll
  static void start() throws Exception
  {
    gateway = new GatewayProcess(dir);
    // Waits for this console line so the command port is up before any test connects.
    gateway.awaitConsole("is running.");
  }

  @AfterAll
  static void stop()
  {
    gateway.close();
  }

  @Test
  void loginAndLogout() throws Exception
  {
    try (GatewayProcess.Client c = new GatewayProcess.Client(gateway.commandPort)) {
      c.await("201 Service ready");
      // no access file in the working folder: the written one grants the local interface Program
      assertTrue(Files.readString(dir.resolve("config/access.txt")).contains("interface 127.0.0.1 Program"));
      // A plain login takes the level the access file grants this connection's interface.
      c.send("login");
      c.await("210 Access level: Program");
      c.send("access add user bob secret Monitor");
      c.await("200 OK.");
      c.send("login bob wrong");
      c.await("422 Username and Password do not match.");
      c.send("login bob secret");
      c.await("211 Access level set to: Monitor");
      c.send("access list");
      // Monitor level may not list the access entries.
      c.await("420 Access denied.");
      c.send("logout");
      // Logout returns to the interface's level.
      c.await("211 Access level set to: Program");
    }
  }

  @Test
  void accessListAddDeleteSaveLoadAndRefusal() throws Exception
  {
    try (GatewayProcess.Client c = new GatewayProcess.Client(gateway.commandPort)) {
      c.await("201 Service ready");
      c.send("access add remote 10.1.2.3 Operate");
      c.await("200 OK.");
      c.send("access list");
      String listed = c.await("entry=remote 10.1.2.3 Operate");
      // The entry's line number, taken from the listing, so exactly this entry is deleted.
      String line = listed.replaceAll(".*line=(\\d+) .*", "$1");
      c.send("access save");
      c.await("200 OK.");
      assertTrue(Files.readString(dir.resolve("config/access.txt")).contains("remote 10.1.2.3 Operate"));
      c.send("access delete 99");
      c.await("408 Operation failed: Invalid line number");
      // Deleted in memory only; loading the saved file below brings it back.
      c.send("access delete " + line);
      c.await("200 OK.");
      c.send("access load");
      c.await("200 OK.");
      c.send("access list");
      c.await("entry=remote 10.1.2.3 Operate");

      // a file that grants this address level None: a new connection is refused
      Files.writeString(dir.resolve("config/deny.txt"), "remote 127.0.0.1 None\n");
      c.send("access load deny.txt");
      c.await("200 OK.");
      try (GatewayProcess.Client refused = new GatewayProcess.Client(gateway.commandPort)) {
        refused.await("421 Connection refused.");
      }
      // The gateway is shared by all tests here, so the default file is loaded back for the
      // others.
      c.send("access load");
      c.await("200 OK.");
    }
  }
}
