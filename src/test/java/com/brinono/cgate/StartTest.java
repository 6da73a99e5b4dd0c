package com.brinono.cgate;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The program as its users start it: the console and the command port answer, the event port
 * streams events, and the options answer and exit.
 */
class StartTest
{
  @Test
  void consoleCommandPortAndEventPortAnswer(@TempDir Path dir) throws Exception
  {
    try (GatewayProcess gateway = new GatewayProcess(dir, "instance.lock-file=my.lck",
        "use-event-file=old", "event-filename=events")) {
      gateway.awaitConsole("is running.");
      // an event file name without a dot
      assertTrue(Files.exists(dir.resolve("events")));
      // the lock is the one the config names, and goes when the program ends
      assertTrue(Files.exists(dir.resolve("my.lck")));
      assertFalse(Files.exists(dir.resolve("cgate.lock")));
      gateway.typeOnConsole("noop");
      gateway.awaitConsole("200 OK.");

      try (GatewayProcess.Client commands = new GatewayProcess.Client(gateway.commandPort)) {
        commands.await("201 Service ready");
        commands.send("noop");
        commands.await("200 OK.");
        commands.send("help");
        commands.await("101");
        commands.send("nosuchword");
        commands.await("400 Syntax Error");
        commands.send("quit");
        commands.await("204 Closing connection");
      }

      // the event client is registered a moment after it connects: sessions are opened until one
      // of them is reported
      try (GatewayProcess.Client events = new GatewayProcess.Client(gateway.eventPort)) {
        for (int i = 0; i < 20 && events.lines.isEmpty(); i++) {
          try (GatewayProcess.Client commands = new GatewayProcess.Client(gateway.commandPort)) {
            commands.await("201 Service ready");
            commands.send("exit");
            commands.await("204 Closing connection");
          }
          Thread.sleep(250);
        }
        events.await("command interface");
      }

      // an event client that has gone is dropped at the events after it, and its socket closed
      java.io.File fds = new java.io.File("/proc/" + gateway.process.pid() + "/fd");
      int open = fds.list().length;
      for (int n = 0; n < 10; n++) {
        new GatewayProcess.Client(gateway.eventPort).close();
      }
      for (int n = 0; n < 4; n++) {
        try (GatewayProcess.Client commands = new GatewayProcess.Client(gateway.commandPort)) {
          commands.await("201 Service ready");
          commands.send("exit");
          commands.await("204 Closing connection");
        }
        Thread.sleep(250);
      }
      assertTrue(fds.list().length < open + 5, open + " -> " + fds.list().length);
    }
    assertFalse(Files.exists(dir.resolve("my.lck")));
  }

  @Test
  void optionsAnswerAndExit(@TempDir Path dir) throws Exception
  {
    Process help = GatewayProcess.start(dir, "--help");
    assertTrue(help.waitFor(60, TimeUnit.SECONDS));
    String usage = new String(help.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
    assertEquals(1, help.exitValue());
    assertTrue(usage.contains("--servermode"), usage);

    Process twoFiles = GatewayProcess.start(dir, "a.txt", "b.txt");
    assertTrue(twoFiles.waitFor(60, TimeUnit.SECONDS));
    assertEquals(1, twoFiles.exitValue());

    // no patch set file in the working folder: the option says so and exits with 1
    Process patch = GatewayProcess.start(dir, "--patchversion");
    assertTrue(patch.waitFor(60, TimeUnit.SECONDS));
    String version = new String(patch.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
    assertEquals(1, patch.exitValue(), version);
    assertTrue(version.contains("patchset.zip"), version);
  }
}
