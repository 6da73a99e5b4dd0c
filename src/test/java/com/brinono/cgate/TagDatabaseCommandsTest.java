/*
 * Exercises the tag database commands on one shared gateway, each test opening its own client on a
 * fresh project through session(), so no test sees another's networks. Commands go out through
 * reply(), which sends every given line before reading any answer and collects lines until a final
 * reply line, with last() keeping only that final line. Most tests build a network, then add, edit
 * and read elements by address or by position, checking both results and the error replies. Saving
 * and loading go through file URLs in the shared temporary folder.
 */
package com.brinono.cgate;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The tag database words (db*) on the command port, each test on a project of its own made with
 * PROJECT NEW: networks, applications and groups are created and read back, edited, saved and
 * loaded, and checked.
 */
class TagDatabaseCommandsTest
{
  /**
   * Static and shared by all tests; the saved.xml files of the save test land here.
   */
  @TempDir
  static Path dir;

  static GatewayProcess gateway;

  @BeforeAll
  static void start() throws Exception
  {
    // No extra settings: the database words need no network or bus.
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
    // All lines go out before any are read, so a block such as a dbsetxml text ending in END draws
    // one reply.
    for (String line : lines) {
      client.send(line);
    }
    List<String> reply = new ArrayList<>();
    while (true) {
      // Waits up to 60 seconds per line; a null means no final line came, and the assertion then
      // shows the lines seen so far.
      String line = client.lines.poll(60, TimeUnit.SECONDS);
      assertTrue(line != null, "no final reply; saw " + reply);
      reply.add(line);
      // A final line is a digit code followed by a space at index 3: 342-254/... continues a
      // reply, 342 254/... ends it.
      if (line.length() > 3 && line.charAt(3) == ' ' && Character.isDigit(line.charAt(0))) {
        return reply;
      }
    }
  }

  static String last(GatewayProcess.Client client, String... lines) throws Exception
  {
    List<String> reply = reply(client, lines);
    return reply.get(reply.size() - 1);
  }

  /** Opens a session on a new project of the given name, made the session's project. */
  static GatewayProcess.Client session(String project) throws Exception
  {
    GatewayProcess.Client client = new GatewayProcess.Client(gateway.commandPort);
    client.await("201 Service ready");
    // project new only makes the project; project use must follow so that short paths like 254/56
    // resolve in it.
    assertEquals("200 OK.", last(client, "project new " + project));
    assertEquals("200 OK.", last(client, "project use " + project));
    return client;
  }

  @Test
  void networksApplicationsAndGroupsAreCreatedAndReadBack() throws Exception
  {
    try (GatewayProcess.Client c = session("HOME")) {
      assertTrue(last(c, "dbcreatenet 254 Local pciserial /dev/ttyS0").startsWith("301 OID="));
      // The quotes keep a tag name with a space as one argument.
      assertTrue(last(c, "dbcreatenet 253 \"Garden Net\" cni 127.0.0.1:10001").startsWith("301 OID="));

      // an application and a group through DBADD and DBSET, others through DBADDSAFE/DBSETSAFE
      assertTrue(last(c, "dbadd //HOME/254 Application").startsWith("301 OID="));
      assertEquals("200 OK.", last(c, "dbset //HOME/254/Application[1]/Address 56"));
      assertEquals("200 OK.", last(c, "dbset //HOME/254/Application[1]/TagName Lighting"));
      // 254/56 only resolves once the Address of 56 is set by the line before.
      assertTrue(last(c, "dbadd 254/56 Group").startsWith("301 OID="));
      assertEquals("200 OK.", last(c, "dbset 254/56/Group[1]/Address 1"));
      assertEquals("200 OK.", last(c, "dbset 254/56/Group[1]/TagName Hall"));
      // dbaddsafe gives the address and tag name at once, and refuses an address already in use,
      // as checked near the end of this test.
      assertTrue(last(c, "dbaddsafe 253 Application 56 Lighting").startsWith("301 OID="));
      assertTrue(last(c, "dbaddsafe 253/56 Group 7 Porch").startsWith("301 OID="));
      assertEquals("342 253/56/7/TagName=Porch", last(c, "dbtaglist Po"));
      // dbsetsafe takes the rest of the line as the value, so no quotes are needed.
      assertEquals("200 OK.", last(c, "dbsetsafe 253/56/7/TagName Front Porch"));

      List<String> group = reply(c, "dbget //HOME/254/56/1");
      assertTrue(group.contains("342-254/56/1/Address=1"), group.toString());
      assertTrue(group.contains("342-254/56/1/TagName=Hall"), group.toString());
      // Elements can be named by position as well as by address; the reply echoes the path as
      // given.
      assertEquals("342 253/Application[1]/Group[1]/TagName=Front Porch",
        last(c, "dbget 253/Application[1]/Group[1]/TagName"));

      List<String> xml = reply(c, "dbgetxml 254/56");
      assertEquals("343-Begin XML snippet", xml.get(0));
      assertTrue(xml.stream().anyMatch(l -> l.startsWith("347-") && l.contains("<TagName>Hall</TagName>")), xml.toString());
      assertEquals("344 End XML snippet", xml.get(xml.size() - 1));

      List<String> tags = reply(c, "dbtaglist");
      assertTrue(tags.contains("342-253/TagName=Garden Net"), tags.toString());
      assertTrue(tags.contains("342-254/56/1/TagName=Hall"), tags.toString());
      assertTrue(tags.contains("342-253/56/7/TagName=Front Porch"), tags.toString());

      List<String> meta = reply(c, "dbgetmeta 254/56/1");
      assertEquals("342 254/56/1/Type=Group", meta.get(meta.size() - 1));

      // mistakes the commands check
      assertEquals("401 Bad object or device ID: Element 9 not found.", last(c, "dbget 254/56/9"));
      assertEquals("401 Bad object or device ID: Element address in use", last(c, "dbaddsafe 254/56 Group 1 Stair"));
      assertEquals("400 Syntax Error: Invalid integer parameter : address", last(c, "dbcreatenet west W cni x"));
      // An unknown project gives 440, not 401, since there is no database to search.
      assertEquals("440 There is no tag database to perform this operation on", last(c, "dbget //NOPE/254"));
    }
  }

  @Test
  void elementsAreCopiedReplacedDeletedAndNetworksRenamed() throws Exception
  {
    try (GatewayProcess.Client c = session("EDIT")) {
      last(c, "dbcreatenet 254 Local pciserial /dev/ttyS0");
      last(c, "dbcreatenet 253 Remote cni 127.0.0.1:10001");
      last(c, "dbaddsafe 254 Application 56 Lighting");
      last(c, "dbaddsafe 254/56 Group 1 Hall");

      // Copies group 1 to address 2 of the same application under a new tag name.
      assertTrue(last(c, "dbcopysafe 254/56/1 254/56 2 Kitchen").startsWith("301 OID="));
      assertEquals("342 254/56/2/TagName=Kitchen", last(c, "dbget 254/56/2/TagName"));
      assertEquals("401 Bad object or device ID: Element address in use", last(c, "dbcopysafe 254/56/1 254/56 2 Stair"));

      // a copy within the database keeps neither the address nor the tag name
      assertTrue(last(c, "dbcopy 254/56 253").startsWith("301 OID="));
      // The copied groups have no address, so they are reached by position.
      List<String> copy = reply(c, "dbget 253/Application[1]/Group[2]");
      assertTrue(copy.contains("342-253/Application[1]/Group[2]/Address=null"), copy.toString());
      assertTrue(copy.contains("342-253/Application[1]/Group[2]/TagName=null"), copy.toString());

      // Sent as a block: the first line names the target and END closes the XML text.
      assertTrue(last(c, "dbsetxml 254/56/2 << END",
        "<Group><Address>2</Address><TagName>Kitchen Bench</TagName></Group>", "END").startsWith("301 OID="));
      assertEquals("342 254/56/2/TagName=Kitchen Bench", last(c, "dbget 254/56/2/TagName"));

      assertEquals("200 OK.", last(c, "dbdelete 254/56/2"));
      assertEquals("401 Bad object or device ID: Element 2 not found.", last(c, "dbget 254/56/2"));

      // a bridge unit on 254 at 253 leads to network 253
      last(c, "dbaddsafe 254 Unit 253 Bridge");
      assertEquals("200 OK.", last(c, "dbset 254/Unit[1]/UnitType BRIDGE"));
      assertEquals("136 FD", last(c, "dbnetworkpath 254 253 compact"));

      assertEquals("200 OK.", last(c, "dbrenamenet 253 252"));
      // The safe rename refuses a target address already used by another network.
      assertEquals("401 Bad object or device ID: New network address in use", last(c, "dbrenamenetsafe 252 254"));
      assertEquals("200 OK.", last(c, "dbrenamenetsafe 252 251"));
      // The tag name moves with the network to its new address.
      assertEquals("342 251/TagName=Remote", last(c, "dbget 251/TagName"));
    }
  }

  @Test
  void databaseIsSavedRenewedAndLoaded() throws Exception
  {
    try (GatewayProcess.Client c = session("SAVED")) {
      last(c, "dbcreatenet 254 Local pciserial /dev/ttyS0");
      last(c, "dbaddsafe 254 Application 56 Lighting");
      last(c, "dbaddsafe 254/56 Group 1 Hall");

      Path file = dir.resolve("saved.xml");
      String url = file.toUri().toString();
      assertEquals("200 OK.", last(c, "dbsave " + url));
      assertTrue(Files.readString(file).contains("Hall"));
      // with no file name it saves to the file last used
      assertEquals("200 OK.", last(c, "dbsave"));
      assertTrue(Files.exists(dir.resolve("saved.xml.old")));

      assertEquals("200 OK.", last(c, "dbnew"));
      assertEquals("401 Bad object or device ID: Element 254 not found.", last(c, "dbget 254"));

      assertEquals("200 OK.", last(c, "dbload " + url));
      assertEquals("342 254/56/1/TagName=Hall", last(c, "dbget 254/56/1/TagName"));

      // A file URL that does not exist; only the code and fixed text of the reply are checked.
      assertTrue(last(c, "dbload " + dir.resolve("none.xml").toUri()).startsWith("442 Error reading tag database: "));
      // a failed load keeps the database it had
      assertEquals("342 254/56/1/TagName=Hall", last(c, "dbget 254/56/1/TagName"));

      // dbcreate replaces the contents with a database holding only the project's own tag, as
      // dbtaglist shows.
      assertEquals("200 OK.", last(c, "dbcreate"));
      assertEquals("342 SAVED/TagName=SAVED", last(c, "dbtaglist"));
    }
    // A client that never ran project use has no project for dbcreate to work on.
    try (GatewayProcess.Client none = new GatewayProcess.Client(gateway.commandPort)) {
      none.await("201 Service ready");
      assertEquals("408 Operation failed: Project not found", last(none, "dbcreate"));
    }
  }

  @Test
  void databaseIsValidatedAndVerifiedAgainstTheNetworks() throws Exception
  {
    try (GatewayProcess.Client c = session("CHECK")) {
      last(c, "dbcreatenet 254 Local pciserial /dev/ttyS0");
      assertEquals("233 Network: Valid", last(c, "dbvalidate 254"));

      // no network of the project is open, so the database differs from it
      List<String> verify = reply(c, "dbverify");
      assertTrue(verify.get(0).startsWith("345-Difference: 254 missing"), verify.toString());
      assertEquals("408 Operation failed: (Verify failed: 1 differences)", verify.get(verify.size() - 1));
      assertEquals("401 Bad object or device ID: 254 (Network not found)", last(c, "dbupdate 254"));
    }
  }
}
