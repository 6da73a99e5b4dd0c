/*
 * Drives a running gateway through its command port to check the NET and PORT words, each test
 * opening its own client on its own project so that networks made in one test never show in
 * another. The gateway and a bus interface process are started once for the class and stopped
 * after every test has run, and they share the temporary directory the gateway writes its config
 * files into. Each test calls connect first, because the net words act on the project it creates
 * and selects. The scan test also binds UDP responders on a second loopback address, which reply
 * on daemon threads started by answer.
 */
package com.brinono.cgate;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetSocketAddress;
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
 * The NET and PORT words through the command port: a project's networks are created, listed,
 * renamed, deleted, saved to and loaded from config/PROJECT-networks.txt, opened, flushed and
 * closed against the bus interface stand-in; local ports are listed and probed, and interfaces
 * are looked for on loopback addresses only.
 */
class NetAndPortCommandsTest
{
  /**
   * JUnit fills this static field before start runs, so the gateway's config directory lives here
   * and the save test reads config/STORE-networks.txt from it.
   */
  @TempDir
  static Path dir;
  static GatewayProcess gateway;
  static Process bus;
  /**
   * The only port with a listener behind it: networks created against it can open and be probed,
   * while a port from freePort is expected to refuse.
   */
  static int busPort;
  /**
   * start blocks on these lines until "listening" appears, so the gateway never starts while the
   * bus port is still unbound.
   */
  static final BlockingQueue<String> busOutput = new LinkedBlockingQueue<>();

  @BeforeAll
  static void start() throws Exception
  {
    busPort = GatewayProcess.freePort();
    bus = GatewayProcess.startBusInterface(busPort, busOutput, "--quiet");
    GatewayProcess.await(busOutput, "listening");
    gateway = new GatewayProcess(dir);
    gateway.awaitConsole("is running.");
  }

  @AfterAll
  static void stop() throws Exception
  {
    gateway.close();
    bus.destroy();
    bus.waitFor(10, TimeUnit.SECONDS);
  }

  /**
   * The project name shows upper-cased in addresses, e.g. "wire" gives //WIRE/100; the caller owns
   * the returned client and closes it through try-with-resources.
   */
  static GatewayProcess.Client connect(String project) throws Exception
  {
    GatewayProcess.Client c = new GatewayProcess.Client(gateway.commandPort);
    c.await("201 Service ready");
    c.send("project new " + project);
    c.await("200 OK.");
    c.send("project use " + project);
    c.await("200 OK.");
    return c;
  }

  @Test
  void createListRenameAndDelete() throws Exception
  {
    try (GatewayProcess.Client c = connect("nets")) {
      c.send("net list");
      c.await("132 no networks found");
      c.send("net create 254 cni 127.0.0.1:" + busPort);
      c.await("200 OK.");
      c.send("net create 254 cni 127.0.0.1:" + busPort);
      c.await("408 Operation failed: Network name already in use");
      // The type word selects a network class by name, so an unknown type fails at class loading,
      // as the expected reply for "nosuch" shows.
      c.send("net create 9 nosuch 127.0.0.1:1");
      c.await("408 Operation failed: Unable to load class:com.brinono.cgate.cbus.net.CBusNosuchNetwork");
      c.send("net create 9");
      c.await("400 Syntax Error.");
      c.send("net list");
      c.await("131 network=254 State=new InterfaceState=closed");
      c.send("net list_all");
      c.await("address=//NETS/254 OID= interfaceType=cni interfaceAddress=127.0.0.1:" + busPort);
      c.send("net rename 254 200");
      c.await("200 OK.");
      c.send("net rename 200");
      c.await("400 Syntax Error: Missing parameter : <new-name>");
      c.send("net list");
      c.await("131 network=200 State=new InterfaceState=closed");
      c.send("net state_interval 5");
      c.await("400 Syntax Error: This command is obsolete.");
      c.send("net delete 200");
      c.await("200 OK.");
      c.send("net delete 200");
      c.await("401 Bad object or device ID: 200 (Network not found)");
      c.send("net list");
      c.await("132 no networks found");
    }
  }

  @Test
  void saveAndLoadTheNetworksFile() throws Exception
  {
    try (GatewayProcess.Client c = connect("store")) {
      c.send("net create 254 cni 127.0.0.1:" + busPort);
      c.await("200 OK.");
      // Nothing listens on port 1, yet creating and saving this network still answers OK.
      c.send("net create 10 cni 127.0.0.1:1");
      c.await("200 OK.");
      c.send("net save file");
      c.await("200 OK.");
      String file = Files.readString(dir.resolve("config/STORE-networks.txt"));
      assertTrue(file.contains("# Project:STORE"), file);
      // Fields are tab separated with a trailing tab before the newline, and the match is on that
      // exact string.
      assertTrue(file.contains("254\tcni\t127.0.0.1:" + busPort + "\t\n"), file);
      assertTrue(file.contains("10\tcni\t127.0.0.1:1\t\n"), file);
      c.send("net save disk");
      c.await("400 Syntax Error: <destination> must be 'DB' or 'FILE'.");

      c.send("net delete 254");
      c.await("200 OK.");
      c.send("net delete 10");
      c.await("200 OK.");
      c.send("net load file");
      c.await("200 OK.");
      c.send("net list");
      c.await("131-network=254 State=new InterfaceState=closed");
      c.await("131 network=10 State=new InterfaceState=closed");
      // The networks loaded a moment ago still exist, so loading the same file again stops on the
      // first duplicate name instead of replacing them.
      c.send("net load file");
      c.await("408 Operation failed: Problem loading: Network name already in use");
    }
  }

  @Test
  void openFlushAndClose() throws Exception
  {
    try (GatewayProcess.Client c = connect("wire")) {
      // A fresh free port has no listener, so the open fails, but closing that network still
      // answers OK.
      c.send("net create 100 cni 127.0.0.1:" + GatewayProcess.freePort());
      c.await("200 OK.");
      c.send("net open 100");
      c.await("408 Operation failed: //WIRE/100: Open failed: failure opening port");
      c.send("net close 100");
      c.await("200 OK: //WIRE/100");
      c.send("net open");
      c.await("400 Syntax Error: Missing parameter : <network>");

      c.send("net create 254 cni 127.0.0.1:" + busPort);
      c.await("200 OK.");
      c.send("net open 254");
      c.await("200 OK: //WIRE/254");
      c.send("net list");
      c.await("InterfaceState=running");
      // the open starts a sync, and a flush is refused until it ends
      String flushed = "";
      // Up to 60 tries one second apart; any reply other than 200 must be the sync refusal, or the
      // assertion fails at once.
      for (int i = 0; i < 60 && !flushed.startsWith("200"); i++) {
        c.send("net flush 254");
        // Awaiting a single space takes the next reply line whatever its code.
        flushed = c.await(" ");
        if (!flushed.startsWith("200")) {
          assertTrue(flushed.contains("sync in progress"), flushed);
          Thread.sleep(1000);
        }
      }
      assertTrue(flushed.startsWith("200 OK."), flushed);
      c.send("net close 254");
      c.await("200 OK: //WIRE/254");
      c.send("net list");
      // The list line is matched by network name, then its end is checked, since other fields sit
      // between the two.
      String line = c.await("network=254");
      assertTrue(line.endsWith("InterfaceState=closed"), line);
    }
  }

  @Test
  void portListRefreshIflistAndProbe() throws Exception
  {
    try (GatewayProcess.Client c = connect("ports")) {
      c.send("port list");
      c.await("125 port=/dev/ttyS0 status=available");
      c.send("port list x");
      c.await("400 Syntax Error.");
      c.send("port refresh");
      c.await("200 OK.");
      c.send("port iflist x");
      c.await("400 Syntax Error.");
      c.send("port iflist");
      // "12" catches either reply code: the pattern accepts a listed interface, with 127 as a
      // continued or last line, or 128 when none exist.
      String line = c.await("12");
      assertTrue(line.matches("127[- ]address=.* interface=.*|128 no interfaces found"), line);
      // the word the help text gives
      c.send("noop");
      c.await("200 OK");
      c.send("port iplist");
      line = c.await("12");
      assertTrue(line.matches("127[- ]address=.* interface=.*|128 no interfaces found"), line);
      c.send("port probe cni 127.0.0.1:" + busPort);
      c.await("network detected (PCIserial=");
      c.send("port probe cni 127.0.0.1:" + GatewayProcess.freePort());
      c.await("408 Operation failed: Can't connect to 127.0.0.1:");
      c.send("port probe cni");
      c.await("400 Syntax Error.");
    }
  }

  /**
   * The scans send only to the loopback address they are given. Two small UDP responders on
   * 127.0.0.2 answer as an interface of each kind does: the older one with a 124-byte reply
   * carrying its port, the newer one with a response packet carrying the parameters asked for.
   */
  @Test
  void cniScansOnLoopback() throws Exception
  {
    try (GatewayProcess.Client c = connect("scan")) {
      c.send("port cniscan 127.0.0.1 fast");
      c.await("130 no CNIs found");

      // These sockets bind the ports the scans send to; closing them at the end of the block makes
      // the responder threads stop.
      try (DatagramSocket older = new DatagramSocket(new InetSocketAddress("127.0.0.2", 30718));
           DatagramSocket newer = new DatagramSocket(new InetSocketAddress("127.0.0.2", 20050))) {
        answer(older, query -> {
          byte[] reply = new byte[124];
          reply[24] = 0x11; // port 10001, low byte first
          reply[25] = 0x27;
          return reply;
        });
        answer(newer, query -> new byte[] {
          (byte) 0xCB, (byte) 0x81, 0, 0, query[4], query[5], query[6], query[7],
          (byte) 0x81, 1, 0, 1, 1,                            // unit type 1
          (byte) 0x81, 7, 0, 4, 127, 0, 0, 2,                 // IP address
          (byte) 0x81, 11, 0, 2, 0x27, 0x11,                  // port 10001
          (byte) 0x81, 29, 0, 1, 0,                           // not connected
          (byte) 0x81, 4, 0, 6, 0, 1, 2, 3, 4, 5,             // MAC address
          (byte) 0x81, 5, 0, 4, 0x12, 0x34, 0x56, 0x78,       // serial number
          (byte) 0x81, 12, 0, 1, 12 });                       // unit address
        c.send("port cniscan2 127.0.0.1 127.0.0.2 fast");
        // The older interface comes back as a continued 129 line and the newer one as the final
        // line, carrying the fields its reply packet holds.
        c.await("129-ip-address=127.0.0.2 status=unknown port=10001 type=CNI");
        c.await("129 ip-address=127.0.0.2 status=available port=10001 type=CNI2 mac=00:01:02:03:04:05 serial=12345678 cbus-unit-address=12");
      }
      // A .invalid name never resolves, so the scan cannot send and fails.
      c.send("port cniscan2 nosuch.invalid 127.0.0.1");
      c.await("408 Operation failed: scan failed: Can not send via interface:");
    }
  }

  /** Answers every datagram the socket gets, on a daemon thread, until the socket is closed. */
  static void answer(DatagramSocket socket, java.util.function.UnaryOperator<byte[]> reply)
  {
    // receive blocks until a datagram arrives; once the socket is closed it throws, and the catch
    // ends the loop.
    Thread t = new Thread(() -> {
      try {
        while (true) {
          DatagramPacket in = new DatagramPacket(new byte[512], 512);
          socket.receive(in);
          // Only the received length is copied, so the reply function sees just the query bytes,
          // e.g. the newer responder echoes query[4] to query[7].
          byte[] out = reply.apply(java.util.Arrays.copyOf(in.getData(), in.getLength()));
          socket.send(new DatagramPacket(out, out.length, in.getSocketAddress()));
        }
      } catch (Exception e) {
        // closed
      }
    }, "responder");
    // Daemon, so a thread still blocked in receive never keeps the JVM alive after the tests.
    t.setDaemon(true);
    t.start();
  }
}
