/*
 * Starts one gateway for the whole class in a shared temporary folder, and each test talks to it
 * through its own command client. Tests check the command replies and, where a word touches disk,
 * the project files under tag/, whose names come out in upper case. Projects left open would carry
 * over to later tests: a repository switch is refused while any project is open. The last test
 * starts a second gateway in its own folder so that start-up settings can differ from the shared
 * one.
 */
package com.brinono.cgate;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The PROJECT and REPOSITORY words through the command port: projects are tag database files
 * under tag/, created, saved, loaded, renamed, copied, archived, restored, repaired and deleted;
 * each test closes the projects it opens. The projects named in project.start are loaded and
 * started at start-up.
 */
class ProjectCommandsTest
{
  /**
   * Static so that one folder serves every test; files written by one test (LISTED.xml, NEW.xml)
   * stay there for the rest.
   */
  @TempDir
  static Path dir;
  static GatewayProcess gateway;

  @BeforeAll
  static void start() throws Exception
  {
    // Started once in the @BeforeAll, so every test shares this process and whatever projects the
    // others left open.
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
    // A fresh client per test, returned only after the 201 banner so the first command never races
    // the greeting.
    GatewayProcess.Client c = new GatewayProcess.Client(gateway.commandPort);
    c.await("201 Service ready");
    return c;
  }

  static void write(Path file, String xml) throws Exception
  {
    // The tag folder may not exist yet in a new home, so it is made before the file is written.
    Files.createDirectories(file.getParent());
    // Every project file the tests hand-write gets this utf-8 XML declaration in front of the
    // given body.
    Files.writeString(file, "<?xml version=\"1.0\" encoding=\"utf-8\"?>\n" + xml);
  }

  @Test
  void newSaveCloseAndLoadKeepTheContent() throws Exception
  {
    try (GatewayProcess.Client c = connect()) {
      c.send("project new keep");
      c.await("200 OK.");
      // Names match without regard to case: KEEP collides with keep, and the saved file is
      // tag/KEEP.xml.
      c.send("project new KEEP");
      c.await("408 Operation failed: Project creation failed: Project already exists");
      c.send("project use keep");
      c.await("200 OK.");
      // This value must come back as 123 after the save, close and reload below, which shows the
      // property is kept in the file.
      c.send("config obset project sync.padding.maximum 123");
      c.await("200 OK.");
      c.send("project save keep");
      c.await("200 OK.");
      assertTrue(Files.isRegularFile(dir.resolve("tag/KEEP.xml")));
      c.send("project close keep");
      c.await("200 OK.");
      // Once closed the project is no longer loaded, so a second close and a use both fail with
      // "not found".
      c.send("project close keep");
      c.await("408 Operation failed: Project close failed: Project not found");
      c.send("project use keep");
      c.await("401 Bad object or device ID: Project not found");

      c.send("project load keep");
      c.await("200 OK.");
      c.send("project list");
      c.await("project=KEEP state=stopped");
      c.send("project use keep");
      c.await("200 OK.");
      c.send("config obget project sync.padding.maximum");
      c.await("303 sync.padding.maximum=123");
      // A name with no file behind it fails as a read error, not as "not found".
      c.send("project load nosuch");
      c.await("408 Operation failed: Project load failed: I/O error reading file");
      c.send("project close keep");
      c.await("200 OK.");
    }
  }

  @Test
  void startAndStop() throws Exception
  {
    try (GatewayProcess.Client c = connect()) {
      c.send("project new run");
      c.await("200 OK.");
      c.send("project start run");
      c.await("200 OK.");
      c.send("project list");
      c.await("project=RUN state=started");
      c.send("project stop run");
      c.await("200 OK.");
      c.send("project list");
      c.await("project=RUN state=stopped");
      c.send("project start nosuch");
      c.await("408 Operation failed: Project start failed: Project not found");
      c.send("project close run");
      c.await("200 OK.");
    }
  }

  @Test
  void dirAndDirfullListTheProjectFiles() throws Exception
  {
    write(dir.resolve("tag/LISTED.xml"), "<installation><DBVersion>2.3</DBVersion><project/></installation>");
    try (GatewayProcess.Client c = connect()) {
      c.send("project dir");
      c.await("project=LISTED");
      c.send("project dirfull");
      c.await("project=\"LISTED\" desc=\"LISTED\"");
    }
  }

  @Test
  void renameCopyAndDelete() throws Exception
  {
    try (GatewayProcess.Client c = connect()) {
      c.send("project new old");
      c.await("200 OK.");
      c.send("project save old");
      c.await("200 OK.");
      c.send("project rename old new");
      // Rename refuses a loaded project; it works only after the close.
      c.await("408 Operation failed: Cannot rename a loaded project.");
      c.send("project close old");
      c.await("200 OK.");
      c.send("project rename old new");
      c.await("200 OK.");
      c.send("project rename old other");
      c.await("401 Bad object or device ID: Project not found");
      c.send("project copy new twin");
      c.await("200 OK.");
      c.send("project copy new twin");
      c.await("408 Operation failed: Copy failed: Destination project already exists");
      // The rename moved OLD.xml to NEW.xml, and the copy made a separate TWIN.xml.
      assertFalse(Files.exists(dir.resolve("tag/OLD.xml")));
      assertTrue(Files.isRegularFile(dir.resolve("tag/TWIN.xml")));

      c.send("project delete twin");
      c.await("200 OK.");
      assertFalse(Files.exists(dir.resolve("tag/TWIN.xml")));
      c.send("project delete twin");
      // Deleting a project that is already gone fails at the file delete.
      c.await("408 Operation failed: Unable to delete file");

      c.send("project load new");
      c.await("200 OK.");
      c.send("project list");
      c.await("project=NEW state=stopped");
      c.send("project close new");
      c.await("200 OK.");
    }
  }

  @Test
  void archiveAndRestore() throws Exception
  {
    try (GatewayProcess.Client c = connect()) {
      c.send("project new kept");
      c.await("200 OK.");
      c.send("project save kept");
      c.await("200 OK.");
      c.send("project close kept");
      c.await("200 OK.");
      c.send("project archive kept kept.zip");
      c.await("200 OK.");
      // Archives go under tag/archived/, and an existing target file is not overwritten.
      assertTrue(Files.isRegularFile(dir.resolve("tag/archived/kept.zip")));
      c.send("project archive kept kept.zip");
      c.await("408 Operation failed: Archive failed: Destination file exists");

      // Restore takes the new project name first, then the archive file, so the copy loads as
      // BACK.
      c.send("project restore back kept.zip");
      c.await("200 OK.");
      c.send("project load back");
      c.await("200 OK.");
      c.send("project list");
      c.await("project=BACK state=stopped");
      c.send("project close back");
      c.await("200 OK.");
    }
  }

  @Test
  void repairDropsDuplicateGroups() throws Exception
  {
    Path file = dir.resolve("tag/TIDY.xml");
    // Two groups share address 1: repair keeps the first (Kitchen) and drops "Kitchen again",
    // while Hall at address 2 stays.
    write(file, "<installation><DBVersion>2.3</DBVersion><project><network><address>254</address>"
        + "<application><address>56</address>"
        + "<group><address>1</address><tag-name>Kitchen</tag-name></group>"
        + "<group><address>2</address><tag-name>Hall</tag-name></group>"
        + "<group><address>1</address><tag-name>Kitchen again</tag-name></group>"
        + "</application></network></project></installation>");
    try (GatewayProcess.Client c = connect()) {
      c.send("project repair");
      c.await("400 Syntax Error.");
      c.send("project repair tidy");
      c.await("200 OK.");
      String repaired = Files.readString(file);
      assertTrue(repaired.contains("Kitchen") && repaired.contains("Hall"), repaired);
      assertFalse(repaired.contains("Kitchen again"), repaired);
      // The repaired file must still load as a project.
      c.send("project load tidy");
      c.await("200 OK.");
      c.send("project close tidy");
      c.await("200 OK.");
    }
  }

  @Test
  void repositoryListAndUse() throws Exception
  {
    try (GatewayProcess.Client c = connect()) {
      c.send("repository list");
      c.await("index=1 type=file");
      c.await("index=2 type=db");
      // Repository 2 is the db type; with it current, project dir fails because its path is not a
      // folder.
      c.send("repository use 2");
      c.await("200 OK.");
      c.send("repository list");
      c.await("index=2 type=db path=blah blah blah current=yes");
      c.send("project dir");
      c.await("408 Operation failed: Not a directory");
      // Switching back to 1 keeps the file repository current for the tests that run after this
      // one.
      c.send("repository use 1");
      c.await("200 OK.");
      // Only indexes 1 and 2 exist, so 3 is out of range.
      c.send("repository use 3");
      c.await("400 Syntax Error: Integer parameter is out of range : index");
    }
  }

  @Test
  void startUpLoadsAndStartsTheConfiguredProjects(@TempDir Path home) throws Exception
  {
    write(home.resolve("tag/HOME.xml"), "<installation><DBVersion>2.3</DBVersion><project><config>"
        + "<application>cgate</application>"
        + "<property><name>sync.padding.maximum</name><value>77</value></property>"
        + "</config></project></installation>");
    // project.start names HOME, which has a file, and ABSENT, which has none: ABSENT logs a load
    // failure and HOME still starts.
    try (GatewayProcess started = new GatewayProcess(home, "project.default=home", "project.start=home absent")) {
      started.awaitConsole("Unable to load project: ABSENT");
      try (GatewayProcess.Client c = new GatewayProcess.Client(started.commandPort)) {
        c.await("201 Service ready");
        c.send("project list");
        c.await("project=HOME state=started");
        c.send("project use");
        c.await("123 project=HOME");
        c.send("config obget project sync.padding.maximum");
        // 77 comes from the property written into HOME.xml, not from the shared gateway's KEEP
        // project.
        c.await("303 sync.padding.maximum=77");
        c.send("repository use 2");
        // HOME is still open, so the repository cannot change.
        c.await("400 Syntax Error: Cannot change repository while projects are open.");
      }
    }
  }
}
