package com.brinono.cgate;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Networks reached over TCP on the bus interface stand-in: the open reaches the running state,
 * a port where nothing listens fails the open as the network code says, and a close closes (a
 * modem's hangs up). A bridge network reaches the far network behind a bridge unit of the stand-in.
 */
class NetworkTypesTest
{
  @Test
  void tcpNetworkOpensFailsOnDeadPortAndCloses(@TempDir Path dir) throws Exception
  {
    int busPort = GatewayProcess.freePort();
    // Nothing is ever started on deadPort, so a connect there fails.
    int deadPort = GatewayProcess.freePort();
    BlockingQueue<String> bus = new LinkedBlockingQueue<>();
    Process standIn = GatewayProcess.startBusInterface(busPort, bus);
    // the serial ports of the javax.comm stand-in carry their bytes to the bus interface stand-in
    try (GatewayProcess gateway = new GatewayProcess(dir, List.of("-Djavax.comm.tcp=127.0.0.1:" + busPort,
           "-Djavax.comm.ports=/dev/ttyS0,/dev/ttyS1"), "network.source=file")) {
      GatewayProcess.await(bus, "listening");
      gateway.awaitConsole("is running.");
      try (GatewayProcess.Client c = new GatewayProcess.Client(gateway.commandPort)) {
        c.await("201 Service ready");
        c.send("project new NT");
        c.await("200 OK.");
        c.send("project save NT");
        c.await("200 OK.");
        Files.writeString(dir.resolve("config").resolve("NT-networks.txt"),
          "254 cni 127.0.0.1:" + busPort + "\n253 cni 127.0.0.1:" + deadPort + "\n252 serial /dev/ttyS0\n");
        c.send("project load NT");
        c.await("200 OK.");
        c.send("project start NT");
        c.await("200 OK.");

        // the open sequence reaches the interface and the networks run, over TCP and serial
        awaitRunning(c, "//NT/254");
        awaitRunning(c, "//NT/252");

        // nothing listens on the other network's port: the open fails at the port
        c.send("do //NT/253 Open");
        c.await("408 Operation failed: //NT/253 (Open failed: failure opening port)");

        c.send("do //NT/254 Close");
        c.await("200 OK: //NT/254");
        c.send("get //NT/254 InterfaceState");
        c.await("300 //NT/254: InterfaceState=closed");

        // a modem network dials and logs in at its open, and hangs up at its close
        c.send("project use NT");
        c.await("200");
        c.send("net create 251 modem /dev/ttyS1 number 5551234 username u password p");
        c.await("200 OK.");
        c.send("net open 251");
        c.await("200 OK: //NT/251");
        c.send("net close 251");
        c.await("200 OK: //NT/251");
        GatewayProcess.await(bus, "<- ATH0");
      }
    } finally {
      standIn.destroy();
    }
  }

  @Test
  void bridgeNetworkOpensSyncsAndSwitchesAFarGroup(@TempDir Path dir) throws Exception
  {
    int busPort = GatewayProcess.freePort();
    BlockingQueue<String> bus = new LinkedBlockingQueue<>();
    Process standIn = GatewayProcess.startBusInterface(busPort, bus, "--quiet", "--bridge", "5:254",
      "--far-units", "1:output:RELAY8:8:1,3:input:KEY4:4:9");
    try (GatewayProcess gateway = new GatewayProcess(dir)) {
      GatewayProcess.await(bus, "listening");
      gateway.awaitConsole("is running.");
      try (GatewayProcess.Client c = new GatewayProcess.Client(gateway.commandPort)) {
        c.await("201 Service ready");
        GatewayProcess.openNetwork(c, "BR", busPort);

        // a sync of the near network that finds the bridge unit makes a phantom network behind it
        c.send("net sync 254");
        c.await("200 OK.");
        String list = "";
        // The phantom network shows up only after the near sync's unit stage; this waits 40 polls
        // at 500 ms, about 20 s.
        for (int i = 0; i < 40 && !list.contains("network=5 "); i++) {
          Thread.sleep(500);
          c.send("net list");
          list = c.await("131 network=");
        }
        if (!list.contains("network=5 ")) {
          throw new AssertionError(list);
        }
        // group control on the near network, with the bridge unit on it
        c.send("on //BR/254/56/2");
        c.await("200 OK: //BR/254/56/2");

        // "254/5" names the near network and its bridge unit; 256 below names 254/9, where there
        // is no bridge, and its open fails.
        c.send("net create 255 bridge 254/5");
        c.await("200 OK.");
        c.send("net open 255");
        c.await("200 OK: //BR/255");
        // clocks on the bridge network fails because that network is not a local one.
        c.send("net clocks //BR/255 R");
        c.await("408 Operation failed: Could not locate the local network.");
        c.send("net sync 255");
        // Units 1 and 3 are the far units behind the bridge; 254 is the bridge end on the far
        // side.
        c.await("Net Sync: Units at: 1, 3, 254");
        c.await("200 OK.");
        c.send("on //BR/255/56/1");
        c.await("200 OK: //BR/255/56/1");
        c.send("get //BR/255/56/1 level");
        c.await("300 //BR/255/56/1: level=255");
        standIn.getOutputStream().write("show\n".getBytes());
        standIn.getOutputStream().flush();
        // Application 56 appears in hex, as 38.
        GatewayProcess.await(bus, "app 38: 1=255");
        GatewayProcess.await(bus, "app 38: 1=0 2=255");

        c.send("net create 256 bridge 254/9");
        c.await("200 OK.");
        c.send("net open 256");
        c.await("408 Operation failed: //BR/256: Open failed: Routing bridge unit not found");
      }
    } finally {
      standIn.destroy();
    }
  }

  private static void awaitRunning(GatewayProcess.Client c, String network) throws Exception
  {
    String state = "";
    for (int i = 0; i < 80 && !state.contains("running"); i++) {
      Thread.sleep(500);
      c.send("get " + network + " InterfaceState");
      state = c.await("InterfaceState=");
    }
    if (!state.contains("300 " + network + ": InterfaceState=running")) {
      throw new AssertionError(state);
    }
  }
}
