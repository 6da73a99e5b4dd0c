/*
 * These tests check the gateway's session commands by talking to a separately started gateway
 * process over its command port, its event port and its console, and matching the reply text they
 * get back. The first four tests share one gateway, which start brings up before them and stop
 * closes after them. The shutdown test and the restart test each start a gateway of their own in
 * their own folder, because confirming either command ends that process. Those two tests then
 * check its exit code.
 */
package com.brinono.cgate;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The session words on the command port and on the console: SESSION_ID, OID, APIVER, HELP/?,
 * EVENT(S), BROADCAST_EVENT and STOP; SHUTDOWN and RESTART with CONFIRM in their own processes.
 */
class SessionCommandsTest
{
  @TempDir
  static Path dir;
  static GatewayProcess gateway;

  @BeforeAll
  static void start() throws Exception
  {
    gateway = new GatewayProcess(dir);
    // No client connects before this line appears, so the ports are listening when the tests
    // start.
    gateway.awaitConsole("is running.");
  }

  @AfterAll
  static void stop()
  {
    gateway.close();
  }

  @Test
  void sessionIdOidAndApiVersion() throws Exception
  {
    try (GatewayProcess.Client c = new GatewayProcess.Client(gateway.commandPort)) {
      // the shipped config/api.txt gives the command syntax version in the greeting
      c.await("201 Service ready: ");
      c.send("session_id");
      c.await("300 sessionID=cmd");
      c.send("session_id tag mytag");
      c.await("200 OK.");
      c.send("session_id tag other");
      // A session's tag can be set once; the second attempt fails with 408 and the first tag
      // stays.
      c.await("408 Operation failed: tag name has already been set");
      c.send("session_id all");
      // Lists every session: the console's under tag Console and this one under the tag set above.
      c.await("tag=Console");
      c.await("tag=mytag");
      c.send("session_id tag");
      c.await("400 Syntax Error: tag name not supplied");
      c.send("oid");
      c.await("301 OID=");
      c.send("apiver");
      c.await("138 cmd-syntax=1.0");
      c.send("apiver details");
      c.await("138 cmd-syntax=1.0 LastChange=\"First version\"");
    }
    // The console session reports itself with origin=internal.
    gateway.typeOnConsole("session_id all");
    gateway.awaitConsole("origin=internal");
    gateway.typeOnConsole("oid");
    gateway.awaitConsole("301 OID=");
    gateway.typeOnConsole("apiver");
    gateway.awaitConsole("138 cmd-syntax=1.0");
  }

  @Test
  void helpForCommandsAndSubCommands() throws Exception
  {
    try (GatewayProcess.Client c = new GatewayProcess.Client(gateway.commandPort)) {
      c.await("201 Service ready");
      c.send("help config");
      c.await("101-Help: CONFIG commands:");
      // the config sub-commands carry no description and no help text of their own
      c.await("101-Help:  CONFIG GET - ");
      c.send("help config get");
      c.await("101 Help: No help is available for this command.");
      c.send("? project load");
      c.await("101-Help: syntax: PROJECT LOAD [ <project-name> [ <file-name> ] ]");
      c.send("? oid");
      c.await("101 Help: Generate a unique Object ID (OID or uuid).");
      c.send("help nosuchword");
      c.await("400 Syntax Error.");
    }
    gateway.typeOnConsole("? config get");
    gateway.awaitConsole("101 Help: No help is available for this command.");
  }

  @Test
  void eventModesAndBroadcastEvent() throws Exception
  {
    try (GatewayProcess.Client c = new GatewayProcess.Client(gateway.commandPort)) {
      c.await("201 Service ready");
      // the event client connects once a command session is in, as in StartTest
      try (GatewayProcess.Client events = new GatewayProcess.Client(gateway.eventPort)) {
        c.send("event");
        // The default mode string is e0s0c0; "e7s0c0" then reads back with 7, and "on" reads back
        // as e+.
        c.await("306 e0s0c0");
        c.send("event e7s0c0");
        c.await("200 OK.");
        c.send("events");
        c.await("306 e7s0c0");
        c.send("event on");
        c.await("200 OK.");
        c.send("event");
        c.await("306 e+s0c0");
        c.send("event x1");
        c.await("408 Operation failed: Bad mode string");
        c.send("event off");
        c.await("200 OK.");
        c.send("event");
        c.await("306 e0s0c0");
        // the event client is registered a moment after it connects: the event is sent until the
        // client has it
        for (int i = 0; i < 20 && events.lines.isEmpty(); i++) {
          c.send("broadcast_event myclass some text");
          c.await("200 OK.");
          Thread.sleep(250);
        }
        events.await("broadcast_event myclass some text");
      }
      // With no class or text, the command is rejected.
      c.send("broadcast_event");
      c.await("400 Syntax Error.");
    }
    // The console still shows e+ after the command session turned events off, so each session
    // keeps its own mode.
    gateway.typeOnConsole("event");
    gateway.awaitConsole("306 e+s0c0");
  }

  @Test
  void stopBackgroundCommand() throws Exception
  {
    Files.createDirectories(dir.resolve("macros"));
    // 50,000 noop lines keep the macro running long enough for STOP to find it.
    Files.writeString(dir.resolve("macros/long.txt"), "noop\n".repeat(50_000));
    try (GatewayProcess.Client c = new GatewayProcess.Client(gateway.commandPort)) {
      c.await("201 Service ready");
      // The & prefix runs the command in the background under the id long, and its replies carry
      // "[long]".
      c.send("&[long] run long.txt");
      c.await("[long] 110-Starting macro file: long.txt");
      // STOP writes no reply of its own; the stopped command ends with 207
      c.send("stop long");
      c.await("[long] 207 Stopped");
      c.send("stop long");
      // The macro has already been stopped, so the id no longer names a command.
      c.await("408 Operation failed: Stop failed: Bad ID, or no command found");
      c.send("stop");
      c.await("400 Syntax Error.");
      // a one-character command in the background
      c.send("&?");
      c.await("101 Help: Type HELP <command>");
    }
    // No background command has the id 42.
    gateway.typeOnConsole("stop 42");
    gateway.awaitConsole("408 Operation failed: Stop failed: Bad ID, or no command found");
  }

  @Test
  void shutdownConfirmedExitsWithZero(@TempDir Path own) throws Exception
  {
    // A process of its own, so ending it leaves the shared gateway running for the other tests.
    try (GatewayProcess g = new GatewayProcess(own)) {
      g.awaitConsole("is running.");
      try (GatewayProcess.Client c = new GatewayProcess.Client(g.commandPort)) {
        c.await("201 Service ready");
        c.send("confirm");
        c.await("400 Syntax Error.");
        c.send("shutdown");
        c.await("600 Critical operation. Type CONFIRM to continue.");
        // A command in between leaves the SHUTDOWN unconfirmed and the gateway running.
        c.send("noop");
        c.await("200 OK.");
        // CONFIRM acts only right after SHUTDOWN or RESTART
        c.send("confirm");
        c.await("400 Syntax Error.");
      }
      g.typeOnConsole("shutdown");
      g.awaitConsole("600 Critical operation. Type CONFIRM to continue.");
      g.typeOnConsole("confirm");
      g.awaitConsole("206 Shutdown confirmed.");
      // waitFor returns false if the process is still alive after 60 seconds; a confirmed shutdown
      // exits with 0.
      assertTrue(g.process.waitFor(60, TimeUnit.SECONDS));
      assertEquals(0, g.process.exitValue());
    }
  }

  @Test
  void restartInServerModeWarnsAndExitsWith126(@TempDir Path own) throws Exception
  {
    // The ports are picked here and written to the config file, because this gateway is started
    // with command-line options directly rather than through the GatewayProcess constructor.
    int commandPort = GatewayProcess.freePort();
    Files.writeString(own.resolve("test-config.txt"),
      "command-port=" + commandPort + "\n"
      + "event-port=" + GatewayProcess.freePort() + "\n"
      + "load-change-port=" + GatewayProcess.freePort() + "\n"
      + "config-change-port=" + GatewayProcess.freePort() + "\n");
    GatewayProcess.copyHome(own);
    Process process = GatewayProcess.start(own, "--servermode", "--config", "test-config.txt");
    try {
      LinkedBlockingQueue<String> console = new LinkedBlockingQueue<>();
      // A daemon thread copies the process output into the queue so await can match it, and it
      // does not keep the test JVM alive.
      Thread reader = new Thread(() -> GatewayProcess.copyLines(process, console));
      reader.setDaemon(true);
      reader.start();
      GatewayProcess.await(console, "is running.");
      try (GatewayProcess.Client c = new GatewayProcess.Client(commandPort)) {
        c.await("201 Service ready");
        // server mode only warns; the restart still goes ahead on CONFIRM
        c.send("restart");
        c.await("is running in server mode.  Shutdown is not recommended.");
        c.await("600 Critical operation. Type CONFIRM to continue.");
        c.send("confirm");
        c.await("205 Restart confirmed.");
      }
      assertTrue(process.waitFor(60, TimeUnit.SECONDS));
      // A confirmed restart exits with 126 rather than 0.
      assertEquals(126, process.exitValue());
    } finally {
      // In finally, so a failed assertion does not leave the process running; it has no effect
      // once the process has exited.
      process.destroyForcibly();
    }
  }
}
