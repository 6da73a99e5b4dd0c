/*
 * Runs one gateway process, started once for the class in a temporary folder, and drives it
 * through new command-port sessions that send command lines and wait for the expected replies in
 * order. The CGL tests build a small tree with db commands, export it as one JSON line, import it
 * into a second project and compare the re-export, then check the error replies. One of them opens
 * a network on a bus interface process first and imports over the live groups. The transform tests
 * write XML, stylesheets and project files into the gateway's own folder, so bare file names in
 * the commands resolve there. All tests share the gateway and folder, so each uses its own project
 * and file names.
 */
package com.brinono.cgate;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.concurrent.LinkedBlockingQueue;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The CGL and TRANSFORM words through the command port: a project's networks, applications,
 * groups and levels exported as a CGL tree and imported into another project, and XML files and
 * project files run through XSLT stylesheets.
 */
class CglAndTransformTest
{
  @TempDir
  static Path dir;
  static GatewayProcess gateway;

  /** Copies every node, and writes each item as an entry. */
  static final String ITEMS_TO_ENTRIES = "<xsl:stylesheet version=\"1.0\" xmlns:xsl=\"http://www.w3.org/1999/XSL/Transform\">"
      + "<xsl:template match=\"@*|node()\"><xsl:copy><xsl:apply-templates select=\"@*|node()\"/></xsl:copy></xsl:template>"
      + "<xsl:template match=\"item\"><entry><xsl:value-of select=\".\"/></entry></xsl:template>"
      + "</xsl:stylesheet>";

  @BeforeAll
  static void start() throws Exception
  {
    // Waits for the console line before any test connects to the command port.
    gateway = new GatewayProcess(dir);
    gateway.awaitConsole("is running.");
  }

  @AfterAll
  static void stop()
  {
    gateway.close();
  }

  static GatewayProcess.Client connect() throws Exception
  {
    // Each call opens a new session and consumes its greeting, so a test's next await sees only
    // replies to its own commands.
    GatewayProcess.Client c = new GatewayProcess.Client(gateway.commandPort);
    c.await("201 Service ready");
    return c;
  }

  /** The exported tree without its creation time. */
  static String tree(String line)
  {
    // Removes the first createdTime pair with its trailing comma so exports made at different
    // times compare equal; for example {"createdTime":"x","localNetwork":254} becomes
    // {"localNetwork":254}.
    return line.replaceFirst("\"createdTime\":\"[^\"]*\",", "");
  }

  @Test
  void exportedTreeImportsIntoAnotherProject() throws Exception
  {
    try (GatewayProcess.Client c = connect()) {
      c.send("project new source");
      c.await("200 OK.");
      c.send("project use source");
      c.await("200 OK.");
      c.send("dbcreatenet 254 Home serial /dev/null");
      c.await("301 OID=");
      c.send("dbadd 254 Application");
      c.await("301 OID=");
      // Application[1] picks the application just added by its position; once its Address is 56,
      // later paths use 254/56 for it.
      c.send("dbset 254/Application[1]/Address 56");
      c.await("200 OK.");
      c.send("dbset 254/Application[1]/TagName Lighting");
      c.await("200 OK.");
      c.send("dbadd 254/56 Group");
      c.await("301 OID=");
      c.send("dbset 254/56/Group[1]/Address 1");
      c.await("200 OK.");
      c.send("dbset 254/56/Group[1]/TagName Kitchen");
      c.await("200 OK.");
      c.send("dbadd 254/56/1 Level");
      c.await("301 OID=");
      c.send("dbset 254/56/1/Level[1]/Address 128");
      c.await("200 OK.");
      c.send("dbset 254/56/1/Level[1]/TagName Half");
      c.await("200 OK.");
      c.send("cgl export source");
      c.await("343-Begin CGL snippet");
      // The whole snippet arrives as one 347- line; substring(4) drops the three-digit code and
      // its dash, leaving the JSON.
      String exported = c.await("347-").substring(4);
      // Three objects are counted: the application, the group and the level; the network itself is
      // not among them.
      c.await("344 End CGL snippet [numberOfExportedObjects:3]");
      // Matched with contains because the line also holds other fields, such as the creation time
      // that tree strips.
      assertTrue(exported.contains("\"localNetwork\":254,\"networks\":[{\"address\":254,\"name\":\"Home\",\"applications\":"
          + "[{\"address\":56,\"name\":\"Lighting\",\"type\":56,\"groups\":[{\"address\":1,\"name\":\"Kitchen\",\"levels\":"
          + "[{\"address\":128,\"name\":\"Half\"}]}]}]}]"), exported);

      // the import creates no network: the other project gets network 254, loaded from its file
      c.send("project new target");
      c.await("200 OK.");
      c.send("project use target");
      c.await("200 OK.");
      c.send("dbcreatenet 254 Home serial /dev/null");
      c.await("301 OID=");
      c.send("project save target");
      c.await("200 OK.");
      c.send("project close target");
      c.await("200 OK.");
      c.send("project load target");
      c.await("200 OK.");
      // The << END form sends the following lines as a block up to a line holding only END; here
      // the JSON goes as one line.
      c.send("cgl import target << END");
      c.send(exported);
      c.send("END");
      c.await("380-Importing Network 254");
      c.await("380-      Created new level 254/56/1/128 ('Half')");
      c.await("380-Imported 3 object(s) of 1 network(s): 1 application(s), 1 group(s), 1 level(s)");
      c.await("200 OK.");
      c.send("cgl export target");
      c.await("343-Begin CGL snippet");
      // The target's export must equal the source's once creation times are dropped, so the three
      // objects landed with the same addresses and names.
      assertEquals(tree(exported), tree(c.await("347-").substring(4)));
      c.await("344 End CGL snippet [numberOfExportedObjects:3]");

      c.send("cgl export nosuch");
      c.await("401 Bad object or device ID: nosuch (Object not found)");
      c.send("cgl import nosuch << END");
      c.send(exported);
      c.send("END");
      c.await("401 Bad object or device ID: Project not found");
      c.send("cgl import target << END");
      // Application address 300 passes validation and fails during the import as 408, while the
      // bad version below fails validation first as 400.
      c.send("{\"cglVersion\":\"1.1\",\"localNetwork\":254,\"networks\":[{\"address\":254,\"applications\":[{\"address\":300,\"name\":\"Bad\"}]}]}");
      c.send("END");
      c.await("408 Operation failed: CGL import failed: Import failed.  Exception: com.brinono.cgate.cgl.CglException: Invalid address 300 for application 'Bad'.");
      c.send("cgl import target << END");
      c.send("{\"cglVersion\":\"0.9\"}");
      c.send("END");
      c.await("400 Syntax Error: CGL validation failed: Validation failed.  Exception: java.lang.IllegalArgumentException: Unsupported CGL version.");
      // Without a block there is no data, which is answered as a syntax error.
      c.send("cgl import target");
      c.await("400 Syntax Error: No CGL data supplied");
      c.send("project close source");
      c.await("200 OK.");
      c.send("project close target");
      c.await("200 OK.");
    }
  }

  @Test
  void importKeepsTheGroupsOfALiveNetwork() throws Exception
  {
    int busPort = GatewayProcess.freePort();
    LinkedBlockingQueue<String> busOutput = new LinkedBlockingQueue<>();
    // A bus interface process listens on a free port; the gateway connects to it only after its
    // listening line has been seen.
    Process bus = GatewayProcess.startBusInterface(busPort, busOutput, "--quiet");
    GatewayProcess.await(busOutput, "listening");
    try (GatewayProcess.Client c = connect()) {
      // The project named live shows up as LIVE in the object paths of the replies.
      GatewayProcess.openNetwork(c, "live", busPort);
      c.send("net sync 254");
      // The bus interface answers the sync with units 1, 2 and 12.
      c.await("Net Sync: Units at: 1, 2, 12");
      c.await("200 OK.");
      // the tag database holds no network yet: the export fails before it begins a snippet
      c.send("cgl export live");
      // Only the start of the failure reply is checked.
      assertTrue(c.await(" ").startsWith("408 Operation failed: CGL export failed: "));
      // dbupdate is what brings network 254 into the tag database, after which the import can run.
      c.send("dbupdate 254");
      c.await("200 OK: //LIVE/254");
      // Switching group 1 on gives it level 255, which the tree after the import must still show.
      c.send("on //LIVE/254/56/1");
      c.await("200 OK: //LIVE/254/56/1");
      c.send("cgl import live << END");
      c.send("{\"cglVersion\":\"1.1\",\"localNetwork\":254,\"networks\":[{\"address\":254,\"applications\":"
          + "[{\"address\":56,\"name\":\"Lighting\",\"groups\":[{\"address\":1,\"name\":\"Kitchen\"}]}]}]}");
      c.send("END");
      // Application 56 and group 1 exist already, so the import creates nothing.
      c.await("380-Imported 0 object(s) of 1 network(s)");
      c.await("200 OK.");
      c.send("tree 254");
      // The group keeps level 255 and units 1 and 2 from before the import, so the import did not
      // reset the live group.
      c.await("320-  //LIVE/254/56/1 ($1) level=255 state=ok units=1,2");
    } finally {
      // The bus process is destroyed in finally, so a failed await does not leave it running.
      bus.destroy();
    }
  }

  @Test
  void transformFileRunsTheStylesheet() throws Exception
  {
    Files.writeString(dir.resolve("items.xml"), "<?xml version=\"1.0\" encoding=\"utf-8\"?>\n<list><item>one</item><item>two</item></list>\n");
    Files.writeString(dir.resolve("entries.xslt"), ITEMS_TO_ENTRIES);
    try (GatewayProcess.Client c = connect()) {
      // The arguments are the input XML, the stylesheet and the output file, in that order.
      c.send("transform file items.xml entries.xslt entries.xml");
      c.await("200 OK.");
      // Only the end of the output is checked, leaving whatever comes before the root element
      // open; each item became an entry while list was copied as it was.
      assertTrue(Files.readString(dir.resolve("entries.xml")).endsWith("<list><entry>one</entry><entry>two</entry></list>"),
          Files.readString(dir.resolve("entries.xml")));
      c.send("transform file nosuch.xml entries.xslt other.xml");
      c.await("408 Operation failed: Transform failed: java.io.FileNotFoundException: nosuch.xml (No such file or directory)");
      // With one of the three arguments the command is a syntax error.
      c.send("transform file items.xml");
      c.await("400 Syntax Error.");
    }
  }

  @Test
  void transformProjectUpgradesTheProjectFile() throws Exception
  {
    // The project named aged is the file tag/AGED.xml, its name in upper case.
    Path file = dir.resolve("tag/AGED.xml");
    Files.createDirectories(file.getParent());
    Files.writeString(file, "<?xml version=\"1.0\" encoding=\"utf-8\"?>\n<installation><DBVersion>2.2</DBVersion><project/></installation>\n");
    // OTHER is a copy at version 2.2 and ANCIENT the same content at 1.0, for which no step
    // exists.
    Files.writeString(dir.resolve("tag/OTHER.xml"), Files.readString(file));
    Files.writeString(dir.resolve("tag/ANCIENT.xml"), Files.readString(file).replace("2.2", "1.0"));
    // The versions file lists a single step, from 2.2 to 2.3 through upgrade.xslt.
    Files.writeString(dir.resolve("transform/projectversions.xml"), "<Transforms xmlns=\"http://www.brinono.com/cis/schema/2005/transforms.xsd\">"
        + "<Transform><FromVersion>2.2</FromVersion><ToVersion>2.3</ToVersion><XSLTFile>upgrade.xslt</XSLTFile></Transform></Transforms>");
    // Copies every node and replaces the DBVersion element with one holding 2.3.
    Files.writeString(dir.resolve("transform/upgrade.xslt"), "<xsl:stylesheet version=\"1.0\" xmlns:xsl=\"http://www.w3.org/1999/XSL/Transform\">"
        + "<xsl:template match=\"@*|node()\"><xsl:copy><xsl:apply-templates select=\"@*|node()\"/></xsl:copy></xsl:template>"
        + "<xsl:template match=\"DBVersion\"><DBVersion>2.3</DBVersion></xsl:template>"
        + "</xsl:stylesheet>");
    try (GatewayProcess.Client c = connect()) {
      // without a stylesheet the steps come from transform/projectversions.xml
      c.send("transform project --test aged");
      c.await("199-current DBVersion is: 2.2");
      c.await("199-wanted DBVersion is: 2.3");
      c.await("199-Transform from 2.2 to 2.3 XSLT file: upgrade.xslt");
      c.await("200 OK.");
      c.send("transform project ancient");
      // 1.0 is not the FromVersion of any step, so no chain reaches 2.3.
      c.await("408 Operation failed: Transform failed: No suitable transforms");
      c.send("transform project aged");
      c.await("200 OK.");
      assertTrue(Files.readString(file).contains("<DBVersion>2.3</DBVersion>"), Files.readString(file));
      // The previous content is kept as AGED.xml.0 beside the upgraded file.
      assertTrue(Files.readString(dir.resolve("tag/AGED.xml.0")).contains("<DBVersion>2.2</DBVersion>"));
      c.send("transform project --test aged");
      // Run again after the upgrade, the versions are equal, so --test finds nothing to do.
      c.await("199-DBVersions match, no transform required");
      c.await("200 OK.");
      // the stylesheet is found in the transform folder, the new output project in the tag folder
      c.send("transform project other upgrade.xslt newer");
      c.await("200 OK.");
      assertTrue(Files.readString(dir.resolve("tag/NEWER.xml")).contains("<DBVersion>2.3</DBVersion>"));
      c.send("transform project nosuch");
      c.await("408 Operation failed: Transform failed: Project File not found");
      c.send("transform project");
      c.await("400 Syntax Error: missing project name");
    }
  }
}
