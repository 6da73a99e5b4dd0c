package com.brinono.cgate;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * Test helper: runs the gateway as its users do (its main class in a fresh working folder, on
 * this build's class path) with its ports on free local ports, and reads its console.
 */
final class GatewayProcess implements AutoCloseable
{
  /**
   * Its working folder: the config file and the copied home/ files are written here, and the
   * gateway is started in it.
   */
  final Path dir;
  final int commandPort;
  final int eventPort;
  final Process process;
  private final Writer console;
  final BlockingQueue<String> output = new LinkedBlockingQueue<>();

  GatewayProcess(Path dir, String... extraConfig) throws IOException
  {
    this(dir, List.of(), extraConfig);
  }

  /** The same, with options for the gateway's JVM (system properties of the stand-ins). */
  GatewayProcess(Path dir, List<String> jvmOptions, String... extraConfig) throws IOException
  {
    this.dir = dir;
    // Ports are picked here and written into the config, so clients know where to connect without
    // reading the console.
    commandPort = freePort();
    eventPort = freePort();
    // The load-change and config-change ports get free ports too, but nothing keeps them, since no
    // client connects to them.
    StringBuilder config = new StringBuilder()
      .append("command-port=").append(commandPort).append('\n')
      .append("event-port=").append(eventPort).append('\n')
      .append("load-change-port=").append(freePort()).append('\n')
      .append("config-change-port=").append(freePort()).append('\n');
    // Each extra entry becomes one config line after the four port lines.
    for (String line : extraConfig) {
      config.append(line).append('\n');
    }
    Files.writeString(dir.resolve("test-config.txt"), config.toString());
    // Done before start, so the copied files are in place when the process comes up.
    copyHome(dir);
    process = start(dir, jvmOptions, "--config", "test-config.txt");
    console = new OutputStreamWriter(process.getOutputStream(), StandardCharsets.UTF_8);
    // The queue is unbounded, so every console line is kept until a wait takes it. The thread is a
    // daemon, so it never keeps the test JVM alive.
    Thread reader = new Thread(() -> copyLines(process, output), "gateway-console");
    reader.setDaemon(true);
    reader.start();
  }

  /** Copies the data files the gateway ships with (home/) into its working folder. */
  static void copyHome(Path dir) throws IOException
  {
    // Relative to the test JVM's working directory, not to dir. Without a home folder, nothing is
    // copied and no error is raised.
    Path home = Paths.get("home");
    if (!Files.isDirectory(home)) {
      return;
    }
    try (java.util.stream.Stream<Path> files = Files.walk(home)) {
      for (Path from : (Iterable<Path>) files::iterator) {
        // Keeps the layout under dir: home/config/x.txt becomes dir/config/x.txt. The walk meets a
        // folder before its contents, so the folder exists before files are copied into it.
        Path to = dir.resolve(home.relativize(from).toString());
        if (Files.isDirectory(from)) {
          Files.createDirectories(to);
        } else {
          // A file already at the same path in dir is overwritten.
          Files.copy(from, to, java.nio.file.StandardCopyOption.REPLACE_EXISTING);
        }
      }
    }
  }

  /** Starts the gateway's main class with the given arguments in the given folder. */
  static Process start(Path dir, String... args) throws IOException
  {
    return start(dir, List.of(), args);
  }

  static Process start(Path dir, List<String> jvmOptions, String... args) throws IOException
  {
    List<String> command = new ArrayList<>();
    // The same Java and class path as the test JVM, so the gateway runs from this build's classes.
    command.add(Paths.get(System.getProperty("java.home"), "bin", "java").toString());
    // JVM options must come before -cp and the main class; after the class name they would become
    // program arguments.
    command.addAll(jvmOptions);
    command.add("-cp");
    command.add(System.getProperty("java.class.path"));
    command.add("com.brinono.cgate.CGate");
    command.addAll(List.of(args));
    // Error output is merged, so one reader sees both streams and the process cannot block on an
    // unread error pipe.
    return new ProcessBuilder(command).directory(dir.toFile()).redirectErrorStream(true).start();
  }

  /**
   * Starts the bus interface stand-in (stubs/businterface) on a free local port; the process's
   * output is kept in the given queue.
   */
  static Process startBusInterface(int port, BlockingQueue<String> output, String... args) throws IOException
  {
    List<String> command = new ArrayList<>();
    command.add(Paths.get(System.getProperty("java.home"), "bin", "java").toString());
    command.add("-cp");
    command.add(System.getProperty("java.class.path"));
    command.add("businterface.BusInterface");
    command.add(Integer.toString(port));
    command.addAll(List.of(args));
    // No working folder is set, so the bus interface runs in the test JVM's working directory.
    Process process = new ProcessBuilder(command).redirectErrorStream(true).start();
    Thread reader = new Thread(() -> copyLines(process, output), "bus-interface");
    reader.setDaemon(true);
    reader.start();
    return process;
  }

  /**
   * On the client's session: makes the project and uses it, then creates network 254 as a cni
   * network on the bus interface stand-in at busPort and opens it.
   */
  static void openNetwork(Client c, String project, int busPort) throws IOException, InterruptedException
  {
    c.send("project new " + project);
    c.await("200 OK.");
    c.send("project use " + project);
    c.await("200 OK.");
    c.send("net create 254 cni 127.0.0.1:" + busPort);
    c.await("200 OK.");
    c.send("net open 254");
    // The reply names the network with the project upper-cased: project "wire" gives "200 OK:
    // //WIRE/254".
    c.await("200 OK: //" + project.toUpperCase() + "/254");
  }

  static void copyLines(Process process, BlockingQueue<String> into)
  {
    try (BufferedReader in = new BufferedReader(new InputStreamReader(process.getInputStream(), StandardCharsets.UTF_8))) {
      // readLine returns null once the process closes its output, which ends the thread.
      for (String line; (line = in.readLine()) != null;) {
        into.add(line);
      }
    } catch (IOException e) {
      // the process ended
    }
  }

  static int freePort() throws IOException
  {
    // Port 0 lets the system pick a free port. The socket is closed on return, so the gateway can
    // bind that port.
    try (ServerSocket s = new ServerSocket(0)) {
      return s.getLocalPort();
    }
  }

  /** Waits for a console line that contains the text, and returns it. */
  String awaitConsole(String text) throws InterruptedException
  {
    return await(output, text);
  }

  static String await(BlockingQueue<String> lines, String text) throws InterruptedException
  {
    return await(lines, text, false);
  }

  /**
   * Waits for a line that contains the text; with replies, a command reply with a 4xx code that
   * comes before it fails the wait.
   */
  static String await(BlockingQueue<String> lines, String text, boolean replies) throws InterruptedException
  {
    // One 60-second deadline covers the whole wait, not each line. Lines that do not match are
    // taken from the queue and are gone for later waits.
    long end = System.currentTimeMillis() + 60_000;
    List<String> seen = new ArrayList<>();
    while (System.currentTimeMillis() < end) {
      // A null result means the deadline passed with no line.
      String line = lines.poll(end - System.currentTimeMillis(), TimeUnit.MILLISECONDS);
      if (line == null) {
        break;
      }
      seen.add(line);
      if (line.contains(text)) {
        return line;
      }
      // A 4xx code followed by a space or a hyphen, so both the last line and the continued lines
      // of an error reply count. The text is checked first, so an error line that contains the
      // text is returned.
      if (replies && line.matches("4\\d\\d[ -].*")) {
        throw new AssertionError("error reply \"" + line + "\" while waiting for \"" + text + "\"; saw " + seen);
      }
    }
    throw new AssertionError("no line containing \"" + text + "\"; saw " + seen);
  }

  void typeOnConsole(String line) throws IOException
  {
    // The console takes lines ending in "\n", while the command sockets get "\r\n".
    console.write(line + "\n");
    console.flush();
  }

  /** A connection to one of the gateway's ports, read line by line. */
  static final class Client implements AutoCloseable
  {
    final Socket socket;
    private final Writer out;
    final BlockingQueue<String> lines = new LinkedBlockingQueue<>();

    Client(int port) throws IOException
    {
      socket = new Socket("127.0.0.1", port);
      out = new OutputStreamWriter(socket.getOutputStream(), StandardCharsets.UTF_8);
      Thread reader = new Thread(() -> {
        try (BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream(), StandardCharsets.UTF_8))) {
          for (String line; (line = in.readLine()) != null;) {
            lines.add(line);
          }
        } catch (IOException e) {
          // closed
        }
      }, "gateway-client");
      reader.setDaemon(true);
      reader.start();
    }

    void send(String line) throws IOException
    {
      out.write(line + "\r\n");
      out.flush();
    }

    String await(String text) throws InterruptedException
    {
      return GatewayProcess.await(lines, text, true);
    }

    @Override
    public void close() throws IOException
    {
      // Closing the socket ends the reader's readLine with an exception, which ends its thread.
      socket.close();
    }
  }

  @Override
  public void close()
  {
    // A normal stop first. After 10 seconds, or on interrupt, the process is killed forcibly.
    process.destroy();
    try {
      if (!process.waitFor(10, TimeUnit.SECONDS)) {
        process.destroyForcibly();
      }
    } catch (InterruptedException e) {
      process.destroyForcibly();
    }
  }
}
