package com.brinono.cgate;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * A network open on the bus interface stand-in notices when the stand-in stops under it (the
 * interface poll fails and the interface closes), and the auto-reopen brings it back to running
 * once the stand-in listens again on the same port.
 */
class NetworkLossTest
{
  @Test
  void lostInterfaceClosesAndAutoReopens(@TempDir Path dir) throws Exception
  {
    int busPort = GatewayProcess.freePort();
    BlockingQueue<String> bus = new LinkedBlockingQueue<>();
    Process standIn = GatewayProcess.startBusInterface(busPort, bus, "--quiet");
    // the shortest interface poll the code accepts, so the loss is seen within a bounded wait
    try (GatewayProcess gateway = new GatewayProcess(dir, "network.source=file", "network.pci.poll-interval=6")) {
      GatewayProcess.await(bus, "listening");
      gateway.awaitConsole("is running.");
      try (GatewayProcess.Client c = new GatewayProcess.Client(gateway.commandPort);
           GatewayProcess.Client events = new GatewayProcess.Client(gateway.eventPort)) {
        c.await("201 Service ready");
        c.send("project new NL");
        c.await("200");
        c.send("project save NL");
        c.await("200");
        // The file is written after the save has made the config folder and before the load reads
        // it. With network.source=file, this file is where network 254 comes from.
        Files.writeString(dir.resolve("config").resolve("NL-networks.txt"), "254 cni 127.0.0.1:" + busPort + "\n");
        c.send("project load NL");
        c.await("200");
        c.send("project start NL");
        c.await("200");
        // At most 100 s; the poll interval of 6 keeps the loss and the reopen well inside that.
        awaitState(c, true);

        // the stand-in stops: sends fail, the poll fails, and the interface leaves running
        standIn.destroy();
        // Waiting for the process to exit makes sure the port is already shut before any error is
        // awaited.
        standIn.waitFor();
        // Events arrive on the separate event connection, not on the command connection c.
        events.await("827 //NL/254 cbus send error");
        awaitState(c, false);
        // the auto-reopen tries the port again after the reopen delay and fails while nothing listens
        events.await("911 //NL/254 C-Bus interface (port failure (Can't connect to 127.0.0.1:" + busPort);

        // the stand-in listens again on the same port: the next reopen brings the network back
        standIn = GatewayProcess.startBusInterface(busPort, bus, "--quiet");
        GatewayProcess.await(bus, "listening");
        awaitState(c, true);
      }
    } finally {
      standIn.destroy();
    }
  }

  /** Asks for the interface state every half second, for at most 100 s, until it is (or is not) running. */
  private static void awaitState(GatewayProcess.Client c, boolean running) throws Exception
  {
    // The do-while always sends at least one query, so state is never left empty when compared.
    String state = "";
    // 100 s at one query per 500 ms is about 200 queries at most.
    long end = System.currentTimeMillis() + 100_000;
    do {
      Thread.sleep(500);
      c.send("get //NL/254 InterfaceState");
      state = c.await("InterfaceState=");
    } while (state.contains("InterfaceState=running") != running && System.currentTimeMillis() < end);
    // The loop only checks for "InterfaceState=running"; the final check needs the full 300 reply
    // for this network, so a timeout fails with the last reply.
    if (state.contains("300 //NL/254: InterfaceState=running") != running) {
      throw new AssertionError(state);
    }
  }
}
