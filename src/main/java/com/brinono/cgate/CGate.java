/*
 * Starts the C-Gate server: checks the Java version, parses the command line, loads or creates the
 * configuration file, then builds the shared CGateManager and starts its threads, console and
 * command table. The order matters: the config is loaded before the watchdog, the shutdown hook
 * and the event level read settings from it. Worker threads run in one CrashLogGroup. main ends by
 * joining the command server thread, so the main thread lives as long as that server does.
 */
package com.brinono.cgate;

import com.brinono.cgate.config.ConfigException;
import com.brinono.cgate.config.ConfigFileNotFoundException;
import com.brinono.cgate.panel.CGatePanel;
import com.brinono.cgate.sys.ObjectSignature;
import com.brinono.cgate.sys.SysEvent;

import java.util.Vector;

import org.apache.commons.cli.CommandLine;
import org.apache.commons.cli.CommandLineParser;
import org.apache.commons.cli.DefaultParser;
import org.apache.commons.cli.HelpFormatter;
import org.apache.commons.cli.Options;
import org.apache.commons.cli.ParseException;

import unnamed.CGroupFile;
import unnamed.ConfigUtil;
import unnamed.GetSetCommand;
import unnamed.DoCommand;
import unnamed.GetStateCommand;
import unnamed.GetStatusCommand;
import unnamed.IdentifyCommand;
import unnamed.NewCommand;
import unnamed.OffCommand2;
import unnamed.OnCommand2;
import unnamed.RampCommand2;
import unnamed.RecallCommand2;
import unnamed.SceneCommand;
import unnamed.SendCommand;
import unnamed.SetCommand;
import unnamed.GetCommand;
import unnamed.PatchSet;
import unnamed.ModuleRegistry;
import unnamed.Console;
import unnamed.ConsoleRegistry;
import unnamed.CommandServer;
import unnamed.CommandRegistry;
import unnamed.StoreCommand;
import unnamed.TerminateRampCommand;
import unnamed.TestResponseCommand;
import unnamed.NetworkTreeCommand;
import unnamed.ExportXmlCommand;
import unnamed.ExportXmlStatusCommand;
import unnamed.DebugCommand;
import unnamed.ProjectRegistry;
import unnamed.SceneLoader;
import unnamed.SecureManager;
import unnamed.BoundedIntQueue;
import unnamed.MethodResult;
import unnamed.UuidGenerator;
import unnamed.CrashLogGroup;
import unnamed.ConfigStore;
import unnamed.TagDatabaseRegistry;
import unnamed.Clock;
import unnamed.Watchdog;
import unnamed.LockFileCleaner;

public class CGate
  {

    /**
     * Runnable for the "CommandServer" thread; main joins that thread and waits for it to finish.
     */
    private static CommandServer commandServerTask;

    /**
     * Set once in main so other code can reach the running manager; it is null until main reaches
     * that step.
     */
    public static CGateManager manager;
	
    /**
     * Created after option parsing; main only adds to it when its join on the command server
     * thread is interrupted.
     */
    private static BoundedIntQueue queue;

    private static Watchdog watchdog;

    public static void main( String[] args )
      {
        // Default file name, used when neither -c nor a positional argument names a config file.
        String config = "C-GateConfig.txt";
        ConfigStore config_store;
        MethodResult result;
        int global_event_level;
	// The store is initialised before any setting is read through it or ConfigUtil.
	config_store = ConfigStore.instance;
	config_store.init();

	Boolean serverMode = false;
	boolean showPanel = false;

	CrashLogGroup crashLogGroup;
	// Thread group passed to the watchdog, command server, tag manager, project controller and
	// modules.
	crashLogGroup = new CrashLogGroup("CGateThreadGroup");

	Clock.init();
	String minjavaver = "1.4.2";
	String version1;

	
	// Refuse to run on a Java version that is too old, unless the runtime check allows it
	if (((version1 = System.getProperty("java.version")).compareTo(minjavaver) <= 0) && !Clock.hasRequiredRuntime()){
	  // compareTo is a lexicographic String comparison, so for example "1.3.1" sorts before
	  // "1.4.2" and reaches this exit with status 3.
	  System.err.println("Java Version " + minjavaver + " or later required for C-Gate operation.");
	  System.err.println("You must install a later version of Java to operate C-Gate.");
	  System.exit(3);
	}


	Options options = new Options();
	options.addOption("h","help",false, "prints this message");
	options.addOption("pv","patchversion",false, "prints the patch version");
	options.addOption("s","servermode",false, "ignores shutdown attempts");
	options.addOption("p","panel",false, "shows the status window");
	options.addOption("c","config", true,  "specify config file to use");
	
	CommandLineParser parser = new DefaultParser();
	try {
	  CommandLine line = parser.parse( options, args );
	  if( line.hasOption( "h" ) ) {
	    // print usage
	    HelpFormatter formatter = new HelpFormatter();
	    formatter.printHelp( "java -jar [JAVA_OPTIONS] CGate.jar [OPTIONS]", options );
	    System.exit(1);
	  }
	  // Turns SysEvent console output off, then exits with the status returned by
	  // PatchSet.printVersion, without starting the server.
	  if( line.hasOption( "patchversion" ) ) {
	    SysEvent.setConsoleOutput(false);
	    System.exit(PatchSet.printVersion());
	  }
	  if( line.hasOption("servermode")){
	    serverMode = true;
	  }
	  showPanel = line.hasOption("panel");
	  // With -c the option value wins and any extra positional argument is an error; otherwise one
	  // positional argument names the file and two or more are an error. For example "CGate.jar
	  // my.txt" loads my.txt, while "CGate.jar -c a.txt b.txt" prints usage and exits.
	  if( line.hasOption("config")){
	    config = line.getOptionValue("config");
	    if (line.getArgs().length > 0) {
	      // The empty exception only routes control to the catch below, which prints usage and
	      // exits with status 1.
	      throw new ParseException("");
            }
          }else if (line.getArgs().length == 1) {
	    config = line.getArgs()[0];
          } else if (line.getArgs().length >=2) {
	    throw new ParseException("");
	  }
	}
	catch( ParseException exp ) {
	  // print help
	  HelpFormatter formatter = new HelpFormatter();
	  formatter.printHelp( "java -jar [JAVA_OPTIONS] CGate.jar [OPTIONS]", options );
	  // exit
	  System.exit(1);
	}

	System.out.println("Brinono C-Gate(TM) "+Clock.getVersion());

	queue = new BoundedIntQueue();
        try
	  {
            // A non-null messages vector lists problems in the file; each is printed and startup
            // still continues.
            result = config_store.loadConfig(config, false, false);
            if (result.messages != null)
	      {
                Vector<String> error_messages = result.messages;
                for (String error_message : error_messages)
                  {
		    System.out.println("Error in configuration file: " + error_message);
                  }
	      }
	  }
        catch (ConfigFileNotFoundException e)
	  {
	    // A missing file is created by saving the store's current settings under that name;
	    // startup continues whether or not the save works.
	    System.out.println("Config file not found.");
	    try
	      {
		config_store.save(config);
		System.out.println("Created new configuration file: " + config);
	      }
            catch (ConfigException e1)
	      {
		System.err.println("Error: Could not create new configuration file: " + config + "(" + e1.getMessage() + ")");
	      }
	  }
        catch (ConfigException e)
	  {
            // On any other config error the same path is overwritten with the store's current
            // settings.
            try
	      {
		System.out.println("Error in configuration file: " + e.getMessage());
		config_store.save(config);
		System.out.println("Created new configuration file: " + config);
	      }
            catch (ConfigException e1)
	      {
		System.err.println("Error: Could not create new configuration file: " + config + "(" + e1.getMessage() + ")");
	      }
	  }


	// Made after the config load, so instance.lock-file applies to the lock it makes.
	new Watchdog(crashLogGroup);

	Runtime runtime= Runtime.getRuntime();
	// LockFileCleaner runs when the JVM shuts down.
	runtime.addShutdownHook(new LockFileCleaner());

	// Default level is 5; a non-numeric global-event-level makes parseInt throw, which ends main
	// before any service starts.
	ObjectSignature.setDefaultLevel((global_event_level = Integer.parseInt(ConfigUtil.getConfigValue("global-event-level", "5"))));

	CGate.commandServerTask = new CommandServer(false);
        Thread command_server_thread = new Thread(crashLogGroup, CGate.commandServerTask, "CommandServer");
        command_server_thread.start();
        // The local variable and the static field hold the same manager; gate is another alias for
        // it.
        CGateManager manager = CGate.manager = new CGateManager();
        CGateManager gate = manager;
        // The -s flag is carried into the manager's enabled field.
        gate.enabled = serverMode;
        
        UuidGenerator.initialize();
        // threadGroup must be set here, because the tag manager and project controller threads
        // below are created in gate.threadGroup.
        gate.threadGroup = crashLogGroup;
        
        gate.startEventServices();
        SecureManager.start3();
        // Commands stay enabled only when console.enable-commands is "yes" in any letter case;
        // every other value disables them.
        boolean console_enable_commands = ConfigUtil.getConfigValue("console.enable-commands", "yes").equalsIgnoreCase("yes");
        gate.console = new Console(System.in, System.out, "e+s0c0", console_enable_commands);
        if (gate.console != null)
	  {
	    String consoleName = "Console";
	    gate.console.tag = consoleName;
            // The console gets its tag and method table before it is registered.
            gate.console.getMethodTable();
            ConsoleRegistry.register(gate.console);
	  }

	// Logs the startup event, then logs the last SysEvent message as well when one is present.
	SysEvent.log(5, 800, gate.signature, "");
        if (SysEvent.getLastMessage() != "")
	  {
            SysEvent.log(6, 807, gate.signature, SysEvent.getLastMessage());
	  }

	// Each name maps to a handler object; get/show and tree/report share one instance per pair.
	CommandRegistry.registerCommand("ci", new GetSetCommand());
	CommandRegistry.registerCommand("do", new DoCommand());
	CommandRegistry.registerCommand("getstate", new GetStateCommand());
	CommandRegistry.registerCommand("getstatus", new GetStatusCommand());
	CommandRegistry.registerCommand("id", new IdentifyCommand());
	CommandRegistry.registerCommand("new", new NewCommand());
	CommandRegistry.registerCommand("off", new OffCommand2());
	CommandRegistry.registerCommand("on", new OnCommand2());
	CommandRegistry.registerCommand("ramp", new RampCommand2());
	CommandRegistry.registerCommand("terminateramp", new TerminateRampCommand());
	CommandRegistry.registerCommand("recall", new RecallCommand2());
	CommandRegistry.registerCommand("send", new SendCommand());
	CommandRegistry.registerCommand("set", new SetCommand());

	GetCommand getCommand = new GetCommand();
	CommandRegistry.registerCommand("get", getCommand);
	CommandRegistry.registerCommand("show", getCommand);

	CommandRegistry.registerCommand("store", new StoreCommand());

	
	NetworkTreeCommand networkTreeCommand = new NetworkTreeCommand();
	CommandRegistry.registerCommand("tree", networkTreeCommand);
	CommandRegistry.registerCommand("report", networkTreeCommand);

	CommandRegistry.registerCommand("scene", new SceneCommand());
	CommandRegistry.registerCommand("test_response", new TestResponseCommand());
	CommandRegistry.registerCommand("treexml", new ExportXmlCommand());
	CommandRegistry.registerCommand("treexmldetail", new ExportXmlStatusCommand());
	CommandRegistry.registerCommand("debug", new DebugCommand());

        // Optional features are switched by config values compared case-insensitively with "yes":
        // tags and the startup dump default to on, cgroups and scenes to off.
        if (ConfigUtil.getConfigValue("use-tags", "yes").equalsIgnoreCase("yes"))
	  {

            gate.tagManager = new TagDatabaseRegistry();
            gate.tagManagerThread = new Thread(gate.threadGroup, gate.tagManager, "TagManager");
            gate.tagManagerThread.start();
	  }


	gate.startLoadChangeServer();
	gate.startConfigChangeServer();

	// The project controller is started every time, in the shared thread group.
	gate.projectController = new ProjectRegistry();
        gate.projectControllerThread = new Thread(gate.threadGroup, gate.projectController, "ProjectController");
        gate.projectControllerThread.start();

	ModuleRegistry.start(gate.threadGroup);

        if (ConfigUtil.getConfigValue("use-cgroups", "no").equalsIgnoreCase("yes"))
	  {
            gate.cgroups = new CGroupFile();
            // The cgroups file name comes from cgroups-file, defaulting to cgroups.txt.
            gate.cgroups.load(ConfigUtil.getConfigValue("cgroups-file", "cgroups.txt"));
	  }

        if (ConfigUtil.getConfigValue("use-scenes", "no").equalsIgnoreCase("yes"))
	  {
            gate.loadScenes();
	  }

        if (ConfigUtil.getConfigValue("event-file.startup-dump", "yes").equalsIgnoreCase("yes"))
	  {
            gate.dumpSettings();
	  }

	System.out.println("C-Gate is running.");
	// The status window runs on its own thread and is not joined.
	if (showPanel)
	  {
	    new Thread(new CGatePanel(), "CGatePanel").start();
	  }
        try
	  {
            // Blocks the main thread until the command server thread ends; on interrupt, 900 is
            // queued, a message is printed and main returns.
            command_server_thread.join();
	  }
        catch (InterruptedException e3)
	  {
	    queue.add(900);
	    System.out.println("Main thread Interrupted");
	  }



      }

    /**
     * Empty method with no effect.
     */
    public static void noop()
      {
      }

  }
