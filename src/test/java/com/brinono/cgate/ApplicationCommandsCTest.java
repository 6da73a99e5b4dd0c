package com.brinono.cgate;

import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The application words TRIGGER and ACCESSCONTROL through the command port, on a network open on
 * the bus interface stand-in: each command's message reaches the stand-in, a message the
 * stand-in sends comes back as the application's event (on the load-change port), and the
 * mistakes the words check are answered.
 */
class ApplicationCommandsCTest
{
  @TempDir
  static Path dir;
  static GatewayProcess gateway;
  static Process bus;
  static Writer busConsole;
  static int loadChangePort;
  static final BlockingQueue<String> busOutput = new LinkedBlockingQueue<>();
  static GatewayProcess.Client c;

  @BeforeAll
  static void start() throws Exception
  {
    int busPort = GatewayProcess.freePort();
    bus = GatewayProcess.startBusInterface(busPort, busOutput);
    busConsole = new OutputStreamWriter(bus.getOutputStream(), StandardCharsets.UTF_8);
    GatewayProcess.await(busOutput, "listening");
    loadChangePort = GatewayProcess.freePort();
    gateway = new GatewayProcess(dir, "load-change-port=" + loadChangePort);
    gateway.awaitConsole("is running.");
    c = new GatewayProcess.Client(gateway.commandPort);
    c.await("201 Service ready");
    GatewayProcess.openNetwork(c, "APPSC", busPort);
    // A trigger group takes the network's state when it is made, and sends only while ok.
    for (int i = 0; i < 60; i++) {
      c.send("get 254 state");
      if (c.await("//APPSC/254: state=").endsWith("state=ok")) {
        break;
      }
      // At most 60 polls half a second apart, about 30 seconds; if the state never turns ok, setup
      // goes on and the tests fail at their own awaits.
      Thread.sleep(500);
    }
  }

  @AfterAll
  static void stop() throws Exception
  {
    c.close();
    gateway.close();
    bus.destroy();
    bus.waitFor(10, TimeUnit.SECONDS);
  }

  static void busSends(String line) throws IOException
  {
    busConsole.write(line + "\n");
    busConsole.flush();
  }

  @Test
  void trigger() throws Exception
  {
    try (GatewayProcess.Client events = new GatewayProcess.Client(loadChangePort)) {
      // a unit's trigger message is reported, and the group it names runs from then on (the
      // event client is registered a moment after it connects, so the message is repeated)
      for (int i = 0; i < 20 && events.lines.isEmpty(); i++) {
        busSends("send from 5 CA 02 05 21");
        Thread.sleep(250);
      }
      events.await("trigger event //APPSC/254/202/5 33 #sourceunit=5");

      c.send("trigger max 254/202/5");
      c.await("200 OK: //APPSC/254/202/5");
      // The command's 200 reply and the message on the bus must both arrive for each step to pass.
      GatewayProcess.await(busOutput, "<- \\05CA007905");
      c.send("trigger min 254/202/5");
      c.await("200 OK: //APPSC/254/202/5");
      GatewayProcess.await(busOutput, "<- 0105");
      c.send("trigger event 254/202/5 12");
      c.await("200 OK: //APPSC/254/202/5");
      GatewayProcess.await(busOutput, "<- 02050C");
      c.send("trigger indicatorkill 254/202/5");
      c.await("200 OK: //APPSC/254/202/5");
      GatewayProcess.await(busOutput, "<- 0905");


      // The event value 12 above is accepted, but 300 is refused with 405.
      c.send("trigger event 254/202/5 300");
      c.await("405 Parameter out of range: //APPSC/254/202/5 (Bad action selector)");
    }
  }

  @Test
  void accessControl() throws Exception
  {
    try (GatewayProcess.Client events = new GatewayProcess.Client(loadChangePort)) {
      c.send("accesscontrol lock 254/213 1 2");
      c.await("200 OK.");
      GatewayProcess.await(busOutput, "0A0102");
      c.send("accesscontrol close 254/213 1 2");
      c.await("200 OK.");
      GatewayProcess.await(busOutput, "<- 020102");

      busSends("send from 5 D5 0A 03 04");
      events.await("accesscontrol lock_access_point //APPSC/254/213 3 4 #sourceunit=5");

      // Here the out-of-range point is refused by the argument parser with 400, not with 405 as
      // for TRIGGER.
      c.send("accesscontrol lock 254/213 1 300");
      c.await("400 Syntax Error: Integer parameter is out of range : <point>");
    }
  }
}
