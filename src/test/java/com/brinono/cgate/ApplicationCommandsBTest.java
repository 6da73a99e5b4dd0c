package com.brinono.cgate;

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
 * The bus application words through the command port, on a network opened on the bus interface
 * stand-in: each word's command goes through its application onto the bus (the stand-in logs
 * the frame it gets), and a message one of the stand-in's units sends to a receiving application
 * comes back to the session as that application's event. APPLICATIONS GET_CATALOG lists the
 * application catalogue the gateway ships with.
 */
class ApplicationCommandsBTest
{
  @TempDir
  static Path dir;
  static GatewayProcess gateway;
  static Process bus;
  static Writer busConsole;
  static final BlockingQueue<String> busOutput = new LinkedBlockingQueue<>();
  static GatewayProcess.Client c;

  @BeforeAll
  static void start() throws Exception
  {
    int busPort = GatewayProcess.freePort();
    bus = GatewayProcess.startBusInterface(busPort, busOutput);
    // The gateway is started only once the bus interface is listening.
    GatewayProcess.await(busOutput, "listening");
    busConsole = new OutputStreamWriter(bus.getOutputStream(), StandardCharsets.UTF_8);
    // whole frames on the wire, so the stand-in's log shows each command's full header
    gateway = new GatewayProcess(dir, "cbus.tx-compress=no");
    gateway.awaitConsole("is running.");
    c = new GatewayProcess.Client(gateway.commandPort);
    c.await("201 Service ready");
    GatewayProcess.openNetwork(c, "apps", busPort);
    // Turns on the events the tests below wait for on c.
    c.send("event s+");
    c.await("200 OK.");
  }

  @AfterAll
  static void stop() throws Exception
  {
    c.close();
    gateway.close();
    bus.destroy();
    // Bounded, so a bus interface that does not exit cannot hang the run.
    bus.waitFor(10, TimeUnit.SECONDS);
  }

  /** A bus message from the stand-in's unit 1: application, then the SAL bytes, in hex. */
  static void busSends(String hex) throws Exception
  {
    busConsole.write("send " + hex + "\n");
    busConsole.flush();
  }

  @Test
  void applicationsGetCatalog() throws Exception
  {
    // The catalogue comes back as a multi-line XML snippet between the 343 and 344 lines.
    c.send("applications get_catalog");
    c.await("343-Begin XML Snippet");
    c.await("347-<Applications>");
    c.await("<Name>audio</Name>");
    c.await("<CGateClass>com.brinono.cgate.cbus.app.audio.CBusAudioApplication</CGateClass>");
    c.await("344 End XML Snippet");
    c.send("applications get_catalog all");
    // GET_CATALOG takes no argument.
    c.await("400 Syntax Error.");
  }

  @Test
  void audio() throws Exception
  {
    c.send("audio on //APPS/254/205 1 2 3");
    c.await("200 OK.");
    // The Java literal holds one backslash before the frame's hex, as the bus interface logs it.
    GatewayProcess.await(busOutput, "<- \\05CD007953");
    c.send("audio set_feed //APPS/254/205 Z 10");
    c.await("200 OK.");
    GatewayProcess.await(busOutput, "<- \\05CD00590A");
    busSends("CD 11 0A");
    // The event names unit 1, the unit busSends sends from.
    c.await("audio next_feed //APPS/254/205 10 #sourceunit=1");
    c.send("audio on //APPS/254/205");
    c.await("400 Syntax Error: Missing parameter : <multiplexer>");
    c.send("audio on //APPS/254/300 1 2 3");
    // 300 does not fit an application number and is refused as a bad address.
    c.await("401 Bad object or device ID: //APPS/254/300 (Bad application address)");
  }

  @Test
  void mediaTransport() throws Exception
  {
    c.send("mediatransport play //APPS/254/192 5");
    c.await("200 OK.");
    GatewayProcess.await(busOutput, "<- \\05C0007905");
    busSends("C0 01 07");
    c.await("mediatransport stop //APPS/254/192 7 #sourceunit=1");
    c.send("mediatransport play //APPS/254/192");
    c.await("400 Syntax Error: Missing parameter : <media-link-group>");
  }

  @Test
  void telephony() throws Exception
  {
    c.send("telephony divert //APPS/254/224 12345");
    c.await("200 OK.");
    GatewayProcess.await(busOutput, "<- \\05E000A6833132333435");
    busSends("E0 01 01");
    c.await("telephony line_on_hook //APPS/254/224");
    c.send("telephony divert //APPS/254/224");
    c.await("400 Syntax Error: Missing parameter : <number>");
  }

  @Test
  void temperatureBroadcast() throws Exception
  {
    c.send("temperature broadcast //APPS/254/25/3 20.5");
    c.await("200 OK.");
    GatewayProcess.await(busOutput, "<- \\051900020352");
    // the first temperature of a group the gateway has not seen yet
    busSends("19 02 09 50");
    c.await("temperature broadcast //APPS/254/25/9 20.0 #sourceunit=1");
    c.send("temperature broadcast //APPS/254/25/3 70");
    // 70 is outside the allowed range for value.
    c.await("400 Syntax Error: Float parameter is out of range : <value>");
  }

  @Test
  void networkLocate() throws Exception
  {
    c.send("network locate //APPS/254/255 unit 5 on");
    c.await("200 OK.");
    GatewayProcess.await(busOutput, "<- \\05FF0013FF0501");
    busSends("FF 13 FF 06 01");
    c.await("locate //APPS/254/255 unit 6 1 #sourceunit=1");
    c.send("network locate //APPS/254/255 app 255 on");
    // 255 is outside the range for app-number.
    c.await("400 Syntax Error: Integer parameter is out of range : <app-number>");
    c.send("network locate //APPS/254/255 serial 1 12x.5 on");
    // The number parse error text reaches the client as is.
    c.await("400 Syntax Error: For input string: \"12x\"");
  }

  @Test
  void shortMessage() throws Exception
  {
    c.send("shortmessage send //APPS/254/173 1 1 3 - - hi");
    c.await("200 OK.");
    GatewayProcess.await(busOutput, "<- \\05AD008409036869");
    c.send("shortmessage refresh //APPS/254/173 5");
    c.await("200 OK.");
    GatewayProcess.await(busOutput, "<- \\05AD000105");
    busSends("AD 01 07");
    c.await("shortmessage refresh //APPS/254/173 7 #sourceunit=1");
  }

  @Test
  void measurementData() throws Exception
  {
    c.send("measurement data //APPS/254/228/1/2 100 0 5");
    c.await("200 OK.");
    GatewayProcess.await(busOutput, "<- \\05E4000E010205000064");
    busSends("E4 0E 01 02 05 00 00 65");
    c.await("measurement data //APPS/254/228/1/2 101 0 5 #sourceunit=1");
    // negative numbers keep their field widths, and the frame decodes to the same values
    c.send("measurement data //APPS/254/228/1/2 -5 -1 2");
    c.await("200 OK.");
    // 100 went out as 0064 and -5 goes out as FFFB, both two bytes; -1 stays one byte, FF.
    GatewayProcess.await(busOutput, "<- \\05E4000E010202FFFFFB");
    busSends("E4 0E 01 02 02 FF FF FB");
    c.await("measurement data //APPS/254/228/1/2 -5 -1 2 #sourceunit=1");
  }

  @Test
  void enableSet() throws Exception
  {
    c.send("enable set //APPS/254/203/7 100 force");
    // Unlike the other words, enable set's OK names the address.
    c.await("200 OK: //APPS/254/203/7");
    GatewayProcess.await(busOutput, "<- \\05CB00020764");
    c.send("enable set //APPS/254/203/7");
    c.await("400 Syntax Error: Missing parameter : <value>");
  }
}
