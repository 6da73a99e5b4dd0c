/*
 * Checks configuration and lock commands against gateway processes: a shared gateway started for
 * the class serves the project-setting and lock tests, while the restart test starts its own in a
 * fresh folder. That test sets and saves a global value through the command port, reads the saved
 * file once its gateway has closed, then starts the program again with that file and queries it on
 * the console. The lock test uses two sessions on one gateway to show that a lock belongs to the
 * session that took it.
 */
package com.brinono.cgate;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * CONFIG on the global settings (a saved value survives a restart), CONFIG OBGET/OBSET/OBRESET on
 * a project, and LOCK/UNLOCK as a second session sees them.
 */
class ConfigAndLockCommandsTest
{
  @TempDir
  static Path sharedDir;
  static GatewayProcess shared;

  @BeforeAll
  static void start() throws Exception
  {
    shared = new GatewayProcess(sharedDir);
    shared.awaitConsole("is running.");
  }

  @AfterAll
  static void stop()
  {
    shared.close();
  }

  @Test
  void globalSettingSavedIsReadBackAfterRestart(@TempDir Path dir) throws Exception
  {
    // A private gateway in its own folder, closed by try-with-resources before the second start
    // reads its config file.
    try (GatewayProcess gateway = new GatewayProcess(dir)) {
      gateway.awaitConsole("is running.");
      try (GatewayProcess.Client c = new GatewayProcess.Client(gateway.commandPort)) {
        c.await("201 Service ready");
        c.send("config set global-event-level 7");
        c.await("200 OK.");
        c.send("config get global-event-level");
        c.await("303 global-event-level=7");
        c.send("config info global-event-level");
        // 304- marks a continuation line and 304 the last one; the default 5 differs from the 7
        // set above.
        c.await("304-defaultValue=5");
        c.await("304 effective=immediate");
        c.send("config set no-such-setting 1");
        c.await("408 Operation failed: config parameter not found");
        c.send("config get");
        c.await("400 Syntax Error");
        // Writes test-config.txt into the gateway's folder, which is read below.
        c.send("config save global");
        c.await("200 OK.");
        c.send("config load global");
        c.await("200 OK.");
      }
    }
    String saved = Files.readString(dir.resolve("test-config.txt"));
    // Newlines on both sides make the match a whole line, so a longer key or a value such as 70
    // would not pass.
    assertTrue(saved.contains("\nglobal-event-level=7\n"), saved);

    // the same config file again, read on the restarted program's console
    Process again = GatewayProcess.start(dir, "--config", "test-config.txt");
    try {
      BlockingQueue<String> console = new LinkedBlockingQueue<>();
      // A daemon thread drains the console into the queue that await reads, and never keeps the
      // JVM alive.
      Thread reader = new Thread(() -> GatewayProcess.copyLines(again, console), "restarted-console");
      reader.setDaemon(true);
      reader.start();
      GatewayProcess.await(console, "is running.");
      Writer in = new OutputStreamWriter(again.getOutputStream(), StandardCharsets.UTF_8);
      in.write("config get global-event-level\n");
      in.flush();
      GatewayProcess.await(console, "303 global-event-level=7");
    } finally {
      again.destroy();
      // If destroy has not ended it within ten seconds, it is killed forcibly.
      if (!again.waitFor(10, TimeUnit.SECONDS)) {
        again.destroyForcibly();
      }
    }
  }

  @Test
  void projectSettingOverridesAndResets() throws Exception
  {
    try (GatewayProcess.Client c = new GatewayProcess.Client(shared.commandPort)) {
      c.await("201 Service ready");
      c.send("config save project");
      // Saving project settings fails while the session uses no project.
      c.await("408 Operation failed: No project in use");
      c.send("project new CFGPROJ");
      c.await("200 OK.");
      c.send("config obset //CFGPROJ sync-time 600");
      c.await("200 OK.");
      c.send("config obget //CFGPROJ sync-time");
      c.await("303 sync-time=600");
      c.send("config get sync-time");
      // The global sync-time stays at 3600 while the project overrides it.
      c.await("303 sync-time=3600");
      c.send("config obreset //CFGPROJ sync-time");
      c.await("200 OK.");
      c.send("config obget //CFGPROJ sync-time");
      // After obreset the project falls back to the global value.
      c.await("303 sync-time=3600");
      c.send("config obset //CFGPROJ no-such-setting 1");
      c.await("408 Operation failed: config parameter not found");
      c.send("config obget //CFGPROJ no-such-setting");
      c.await("408 Operation failed: config parameter not found");
      c.send("config obget cgate sync-time");
      // cgate is answered as an object without config parameters of its own.
      c.await("440 Not an object with config parameters.");
      c.send("config obget");
      c.await("400 Syntax Error: Missing parameter : <object>");
    }
  }

  @Test
  void lockIsRefusedToAnotherSessionUntilUnlocked() throws Exception
  {
    try (GatewayProcess.Client holder = new GatewayProcess.Client(shared.commandPort);
         GatewayProcess.Client other = new GatewayProcess.Client(shared.commandPort)) {
      holder.await("201 Service ready");
      other.await("201 Service ready");
      holder.send("lock cgate");
      holder.await("225 cgate: Locked.");
      other.send("lock cgate");
      // The refusal names the holder by its loopback address.
      other.await("425 cgate: Already locked by: /127.0.0.1#");
      other.send("unlock cgate");
      // A session that does not hold the lock cannot release it.
      other.await("426 cgate: Unlock failed.");
      holder.send("unlock cgate");
      holder.await("226 cgate: Unlocked.");
      other.send("lock cgate");
      // Once the holder has released it, the other session may take the lock.
      other.await("225 cgate: Locked.");
      other.send("unlock cgate");
      other.await("226 cgate: Unlocked.");
      other.send("lock");
      other.await("400 Syntax Error");
    }
  }
}
