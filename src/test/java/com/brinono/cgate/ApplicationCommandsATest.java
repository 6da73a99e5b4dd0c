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
 * The application words SECURITY, AIRCON, EREPORT, CLOCK, TRIGGER and CALCULATOR through the
 * command port, on a network open on the bus interface stand-in: each command's message reaches
 * the stand-in, a security zone message the stand-in sends comes back as the application's event
 * (on the load-change port) and zone state, and the mistakes the words check are answered.
 */
class ApplicationCommandsATest
{
  @TempDir
  static Path dir;
  static GatewayProcess gateway;
  static Process bus;
  static Writer busConsole;
  static int loadChangePort;
  static final BlockingQueue<String> busOutput = new LinkedBlockingQueue<>();
  static GatewayProcess.Client c;
  static GatewayProcess.Client events;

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
    // The load-change port registers a client after it accepts it, with no reply to wait for: it
    // connects before the network opens so that it is registered before the first event.
    events = new GatewayProcess.Client(loadChangePort);
    GatewayProcess.openNetwork(c, "APPS", busPort);
  }

  @AfterAll
  static void stop() throws Exception
  {
    events.close();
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
  void security() throws Exception
  {
    c.send("security arm 254/208 away");
    c.await("200 OK.");
    GatewayProcess.await(busOutput, "0AA201");
    events.await("security arm_system //APPS/254/208 1");
    c.send("security arm 254/208 nosuch");
    c.await("405 Parameter out of range: 254/208 (bad arm mode: nosuch)");
    // the word the help text gives
    c.send("security arm_system 254/208 nosuch");
    c.await("405 Parameter out of range: 254/208 (bad arm mode: nosuch)");
    c.send("security tamper 254/208 raise");
    c.await("200 OK.");
    GatewayProcess.await(busOutput, "79A3");

    busSends("send from 5 D0 0A 88 04");
    events.await("security zone_open //APPS/254/208/4");
    c.send("get 254/208/4 ZoneState");
    c.await("300 //APPS/254/208/4: ZoneState=2");

    c.send("security request_zone_name 254/208 9");
    c.await("405 Parameter out of range: 254/208 (Invalid Zone)");
    c.send("security status_request 254/208");
    c.await("400 Syntax Error: Missing parameter : <status-number>");
  }

  @Test
  void aircon() throws Exception
  {
    c.send("aircon set_ward_on 254/172 1");
    c.await("200 OK.");
    GatewayProcess.await(busOutput, "7901");
    c.send("aircon set_zone_hvac_mode 254/172 1 0,2 1 0 1 0 0 3 5000 0");
    c.await("200 OK.");
    GatewayProcess.await(busOutput, "2F01051103138800");
    c.send("aircon refresh 254/172 300");
    c.await("405 Parameter out of range: 254/172 (bad ward: 300)");
  }

  @Test
  void errorReportClockAndTrigger() throws Exception
  {
    c.send("ereport send 254/206 23 y n y 3 7");
    c.await("200 OK.");
    GatewayProcess.await(busOutput, "0505EB07FFFF");
    c.send("ereport send 254/206 23");
    c.await("400 Syntax Error: Missing parameter : <most-recent>");

    c.send("clock time 254/223 12:30:00 0");
    c.await("231 Time set to: 12:30:00");
    GatewayProcess.await(busOutput, "0D010C1E0000");
    c.send("clock request_refresh 254/223");
    c.await("200 OK.");
    GatewayProcess.await(busOutput, "1103");

    c.send("trigger min");
    c.await("400 Syntax Error: Missing parameter : <group>");
  }

  @Test
  void calculator() throws Exception
  {
    c.send("calculator test");
    c.await("400 Syntax Error: Missing parameter : <catalog-number>");
    // two relay units from the shipped unit catalogue: their load is added up and checked
    c.send("calculator test RELAY8:2");
    c.await("300-CurrentDrawn=36");
    c.await("300 Result=current drawn above current supplied");
    c.send("calculator test NOSUCH");
    c.await("400 Syntax Error: Unknown catalog number: NOSUCH");
  }
}
