/*
 * Starts one gateway in a temporary folder for the class and runs file, macro, Lua and tree
 * commands through new command-port sessions. The reply helper reads lines up to the final one of
 * a reply, so tests compare whole replies, continuation lines included, with assertEquals. Files
 * the commands need, such as macros and lua/main.lua, are written into the gateway's folder before
 * the command that uses them.
 */
package com.brinono.cgate;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.math.BigInteger;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * FILE transfers under file.base, RUN macro files, LUA RUN of lua/main.lua, and the network tree
 * words (TREE/REPORT, TREEXML/TREEXMLDETAIL) on the command port.
 */
class FileScriptAndTreeTest
{
  @TempDir
  static Path dir;

  static GatewayProcess gateway;

  @BeforeAll
  static void start() throws Exception
  {
    gateway = new GatewayProcess(dir);
    gateway.awaitConsole("is running.");
  }

  @AfterAll
  static void stop()
  {
    gateway.close();
  }

  /** Sends a command (or the lines of a block) and returns its reply lines, up to the final one. */
  static List<String> reply(GatewayProcess.Client client, String... lines) throws Exception
  {
    // Every line is sent before any reply is read, so a block and its END go out together.
    for (String line : lines) {
      client.send(line);
    }
    List<String> reply = new ArrayList<>();
    while (true) {
      // Each wait lasts at most 60 seconds; a null then fails the test and shows the lines seen so
      // far.
      String line = client.lines.poll(60, TimeUnit.SECONDS);
      assertTrue(line != null, "no final reply; saw " + reply);
      reply.add(line);
      // A final line has a space after its three-character code, as in "200 OK.", while
      // continuation lines have a dash, as in "345-Start"; lines not starting with a digit, such
      // as script output, never end the reply.
      if (line.length() > 3 && line.charAt(3) == ' ' && Character.isDigit(line.charAt(0))) {
        return reply;
      }
    }
  }

  static String last(GatewayProcess.Client client, String... lines) throws Exception
  {
    List<String> reply = reply(client, lines);
    // Returns only the final reply line.
    return reply.get(reply.size() - 1);
  }

  static GatewayProcess.Client connect() throws Exception
  {
    GatewayProcess.Client client = new GatewayProcess.Client(gateway.commandPort);
    client.await("201 Service ready");
    return client;
  }

  @Test
  void uploadedFileDownloadsWithTheSameBytesAndMd5() throws Exception
  {
    byte[] data = new byte[300];
    for (int i = 0; i < data.length; i++) {
      // i * 7 wraps at 256, so for i = 37 the value 259 is stored as 3.
      data[i] = (byte) (i * 7);
    }
    // The digest read as an unsigned number and padded to 32 hex digits, so leading zeros are
    // kept.
    String md5 = String.format("%032x", new BigInteger(1, MessageDigest.getInstance("MD5").digest(data)));
    List<String> upload = new ArrayList<>(List.of("file upload data.bin << END"));
    // MIME lines of 60 characters make the upload a block of several lines: 300 bytes give 400
    // characters, six lines of 60 and one of 40.
    upload.addAll(List.of(Base64.getMimeEncoder(60, "\n".getBytes()).encodeToString(data).split("\n")));
    upload.add("END");

    try (GatewayProcess.Client c = connect()) {
      assertEquals("200 OK.", last(c, upload.toArray(new String[0])));
      assertArrayEquals(data, Files.readAllBytes(dir.resolve("data.bin")));
      assertEquals("302 File=data.bin MD5Hash=" + md5, last(c, "file md5 data.bin"));

      List<String> download = reply(c, "file download data.bin");
      assertEquals("345-Start file download for file: data.bin", download.get(0));
      assertEquals("346 End file download", download.get(download.size() - 1));
      StringBuilder text = new StringBuilder();
      // Each data line drops its four-character code prefix before the pieces are joined and
      // decoded.
      download.subList(1, download.size() - 1).forEach(l -> text.append(l.substring(4)));
      assertArrayEquals(data, Base64.getDecoder().decode(text.toString()));

      assertEquals("200 OK.", last(c, "file mkdir sub"));
      assertEquals("408 Operation failed: Already exists", last(c, "file mkdir sub"));
      List<String> list = reply(c, "file dir");
      // toRealPath is used because the reported directory is compared in its resolved form.
      assertTrue(list.get(0).startsWith("304-directory=\"" + dir.toRealPath() + "\" files="), list.toString());
      // Directory entries are listed on 305 lines with a trailing slash in the name.
      assertTrue(list.stream().anyMatch(l -> l.startsWith("305") && l.substring(4).startsWith("name=\"sub/\" size=")), list.toString());
      assertEquals("200 OK.", last(c, "file delete sub"));
      assertEquals("408 Operation failed: Does not exist", last(c, "file delete sub"));
      assertEquals("400 Syntax Error: No file or directory given", last(c, "file delete"));
      assertEquals("400 Syntax Error: No directory given", last(c, "file mkdir"));
      // A name with a .. element is refused.
      assertEquals("408 Operation failed: Illegal path element in filename ../data.bin", last(c, "file download ../data.bin"));
    }
  }

  @Test
  void macroRunsItsCommands() throws Exception
  {
    Files.createDirectories(dir.resolve("macros"));
    Files.writeString(dir.resolve("macros/two.txt"), "# two commands\nnoop\nfile mkdir from-macro\n");
    try (GatewayProcess.Client c = connect()) {
      // Each macro command's reply comes as a 200- continuation, and the whole run ends with a
      // final 200 OK.
      assertEquals(List.of("110-Starting macro file: two.txt", "112-Macro command: noop", "200-OK.",
          "112-Macro command: file mkdir from-macro", "200-OK.", "111-Ending macro file: two.txt", "200 OK."),
        reply(c, "run two.txt"));
      assertTrue(Files.isDirectory(dir.resolve("from-macro")));
      // With quiet the failing reply keeps its final form with a space after 408; without it the
      // reply appears in its continuation form with a dash.
      assertEquals("410 Macro command error at: line number 3 (command: file mkdir from-macro"
        + " response: 408 Operation failed: Already exists)", last(c, "run two.txt quiet"));
      assertEquals("410 Macro command error at: line number 3 (command: file mkdir from-macro"
        + " response: 408-Operation failed: Already exists)", last(c, "run two.txt"));
      assertEquals("413 Macro file not found: missing.txt", last(c, "run missing.txt"));
    }
  }

  @Test
  void luaScriptCallsTheLibrary() throws Exception
  {
    try (GatewayProcess.Client c = connect()) {
      // Before lua/main.lua exists, the run fails naming that path.
      assertEquals("408 Operation failed: Exception in Lua: lua/main.lua (No such file or directory)", last(c, "lua run"));
      Files.createDirectories(dir.resolve("lua"));
      Files.writeString(dir.resolve("lua/main.lua"), "print('threads=' .. cgate.threads())\n");
      List<String> run = reply(c, "lua run");
      // The script's printed line is the second of the reply; cgate.threads() must print a
      // positive number without a leading zero.
      assertTrue(run.get(1).matches("threads=[1-9][0-9]*"), run.toString());
      assertEquals("200 OK.", run.get(run.size() - 1));
    }
  }

  @Test
  void treeWordsPrintTheNetwork() throws Exception
  {
    try (GatewayProcess.Client c = connect()) {
      assertEquals("200 OK.", last(c, "project new trees"));
      assertEquals("200 OK.", last(c, "project use trees"));
      assertTrue(last(c, "dbcreatenet 254 Local etherlite 127.0.0.1:1").startsWith("301 OID="));
      // Saved, closed and loaded again, so the tree below comes from the project file.
      assertEquals("200 OK.", last(c, "project save trees"));
      assertEquals("200 OK.", last(c, "project close trees"));
      assertEquals("200 OK.", last(c, "project load trees"));
      assertEquals("200 OK.", last(c, "project use trees"));

      List<String> tree = reply(c, "tree //TREES/254");
      // The text after state= is not checked; the rest of the first line follows from the
      // dbcreatenet arguments.
      assertTrue(tree.get(0).startsWith("320- Network name:254 type=etherlite address=127.0.0.1:1 state="), tree.toString());
      assertEquals(List.of("320-  Unit count=0", "320- Units:", "320-Applications:", "320 -end-"), tree.subList(1, tree.size()));
      // report gives the same lines as tree.
      assertEquals(tree, reply(c, "report //TREES/254"));
      List<String> xml = List.of("343-Begin XML Snippet", "347-<Network>", "347-</Network>", "344 End XML Snippet");
      assertEquals(xml, reply(c, "treexml //TREES/254"));
      // With no units and no applications, the detailed XML equals the plain one.
      assertEquals(xml, reply(c, "treexmldetail //TREES/254"));

      // Network 9 does not exist in the project.
      assertEquals("401 Bad object or device ID: Network not found", last(c, "tree //TREES/9"));
      assertEquals("400 Syntax Error.", last(c, "treexml //TREES/254 nosuchoption"));
      assertEquals("200 OK.", last(c, "project close trees"));
    }
  }
}
