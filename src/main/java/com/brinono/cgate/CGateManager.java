/*
 * Boots and reports on the gateway server process. The constructor registers a set of named status
 * parameters in the inherited property table and publishes this object under "cgate" in
 * ObjectRegistry. start2 then reads configuration through ConfigUtil, with a default for every
 * key, and starts the services in a fixed order: event output, printer, heartbeat, security,
 * console, command registration, tag manager, change-port servers, project controller, modules,
 * cgroups, scenes and an optional settings dump. Most service threads join the ThreadGroup that
 * start2 stores, and the package-private and private start helpers rely on that same field. The
 * remaining methods supply memory, network, disk and thread figures and build the debug report.
 */
package com.brinono.cgate;

import com.brinono.cgate.config.ConfigException;
import com.brinono.cgate.debug.DebugStrings;
import com.brinono.cgate.sys.AccessContext;
import com.brinono.cgate.sys.SysEvent;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.net.InetAddress;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.Map;

import org.clapper.util.io.IOExceptionExt;
import org.clapper.util.io.RollingFileWriter;

import unnamed.BooleanParameter;
import unnamed.CGateRefreshTask;
import unnamed.CGateSyncTask;
import unnamed.CGroupFile;
import unnamed.ClockSyncAction;
import unnamed.ClockSyncTask;
import unnamed.CommandRegistry;
import unnamed.ComputerNameSupplier;
import unnamed.ConfigChangeServer;
import unnamed.ConfigItem;
import unnamed.ConfigStore;
import unnamed.ConfigUtil;
import unnamed.ConfigurableComponent;
import unnamed.Console;
import unnamed.ConsoleRegistry;
import unnamed.Clock;
import unnamed.Debuggable;
import unnamed.DebugCommand;
import unnamed.DebugLogger;
import unnamed.DoCommand;
import unnamed.EventFileLogger;
import unnamed.EventPrintSink;
import unnamed.EventPrinterService;
import unnamed.EventServer;
import unnamed.EventSocket;
import unnamed.ExportXmlCommand;
import unnamed.ExportXmlStatusCommand;
import unnamed.FileNameUtil;
import unnamed.GetCommand;
import unnamed.GetSetCommand;
import unnamed.GetStateCommand;
import unnamed.GetStatusCommand;
import unnamed.Heartbeat;
import unnamed.IdentifyCommand;
import unnamed.IntParameter;
import unnamed.IpAddressSupplier;
import unnamed.JavaArgumentsSupplier;
import unnamed.KCountSupplier;
import unnamed.LoadChangeServer;
import unnamed.MemoryFreeSupplier;
import unnamed.MemoryInfoUpdater;
import unnamed.MemoryMaximumSupplier;
import unnamed.MemoryTotalSupplier;
import unnamed.MemoryUsageTask;
import unnamed.MemoryUsageTask2;
import unnamed.ModuleRegistry;
import unnamed.NetworkTreeCommand;
import unnamed.NewCommand;
import unnamed.NumberParser;
import unnamed.OffCommand2;
import unnamed.OnCommand2;
import unnamed.PortLibraryManager;
import unnamed.ProjectDbInitializer;
import unnamed.ProjectRegistry;
import unnamed.RampCommand2;
import unnamed.RecallCommand2;
import unnamed.SceneCommand;
import unnamed.SceneLoader;
import unnamed.SceneManager;
import unnamed.SecureManager;
import unnamed.SendCommand;
import unnamed.SetCommand;
import unnamed.StoreCommand;
import unnamed.StringParameter;
import unnamed.TagDatabaseRegistry;
import unnamed.TerminateRampCommand;
import unnamed.TestResponseCommand;
import unnamed.UuidGenerator;
import unnamed.VmSettings;
import unnamed.ObjectRegistry;

/**
 * properties and signature are not declared in this class, so they come from the
 * ConfigurableComponent hierarchy. Every status parameter is added to properties, and dumpSettings
 * later walks that table.
 */
public class CGateManager extends ConfigurableComponent implements Debuggable {
	/**
	 * Service handles below are null until the matching start step runs, and many stay null when
	 * their configuration switch is off.
	 */
	private DebugLogger logger;
	CGroupFile cgroups;
	SceneLoader scenes;
	private EventServer eventServer;
	private Thread eventServerThread;
	private EventSocket eventSocket;
	private String eventMode;
	private Heartbeat heartbeat;
	/**
	 * Seconds or other unit is decided by Heartbeat; zero or below means no heartbeat is started.
	 */
	private int heartbeatTime;
	private LoadChangeServer loadChangeServer;
	private Thread loadChangeThread;
	private ConfigChangeServer configChangeServer;
	private Thread configChangeThread;
	private VmSettings vmSettings = new VmSettings();
	TagDatabaseRegistry tagManager;
	Thread tagManagerThread;
	/**
	 * Set only by start2. The start helpers pass it to new Thread objects, so calling them earlier
	 * hands Thread a null group, and Thread then uses its default group.
	 */
	ThreadGroup threadGroup;
	ProjectRegistry projectController;
	Thread projectControllerThread;
	Console console = null;
	/**
	 * Captured once in the constructor; the four memory getters read it on every call.
	 */
	public Runtime runtime;
	/**
	 * Boxed, so a null passed to setEnabled makes getEnabled throw NullPointerException when it
	 * unboxes.
	 */
	public Boolean enabled = false;

	public CGateManager() {
		// version is set by its field initializer, which runs before this body, so it is already
		// non-null here.
		properties.register(version);

		// Each parameter gets a name, a description, two integer settings, a helper object given
		// this manager, and a default value that stands until the helper supplies one.
		tagDatabaseVersion = new StringParameter("DatabaseVersion", "Tag Database Version Number", 2, 8, new ProjectDbInitializer(this), "unknown");
		properties.register(tagDatabaseVersion);

		kCount = new StringParameter("KCount", "KCount", 7, 8, new KCountSupplier(this), "?");
		properties.register(kCount);

		memoryFree = new StringParameter("MemoryFree", "Free memory in bytes", 2, 8, new MemoryFreeSupplier(this), "unknown");
		properties.register(memoryFree);

		memoryUsed = new StringParameter("MemoryUsed", "Used memory in bytes", 2, 8, new MemoryUsageTask2(this), "unknown");
		properties.register(memoryUsed);

		memoryTotal = new StringParameter("MemoryTotal", "Available memory in bytes", 2, 8, new MemoryTotalSupplier(this), "unknown");
		properties.register(memoryTotal);

		memoryMaximum = new StringParameter("MemoryMaximum", "Limit of available memory in bytes", 2, 8, new MemoryMaximumSupplier(this), "unknown");
		properties.register(memoryMaximum);

		computerName = new StringParameter("ComputerName", "Name of the Computer", 2, 8, new ComputerNameSupplier(this), "unknown");
		properties.register(computerName);

		javaArguments = new StringParameter("JavaArguments", "Command line arguments passed to the Java VM", 2, 8, new JavaArgumentsSupplier(this), "unknown");
		properties.register(javaArguments);

		logFreeSpace = new StringParameter("LogFreeSpace", "Free space in the log directory", 2, 8, new MemoryUsageTask(this), "unknown");
		properties.register(logFreeSpace);

		projectFreeSpace = new StringParameter("ProjectFreeSpace", "Free space in the project directory", 2, 8, new MemoryInfoUpdater(this), "unknown");
		properties.register(projectFreeSpace);

		ipAddress = new StringParameter("IPAddress", "IP address of the C-Gate server", 2, 8, new IpAddressSupplier(this), "unknown");
		properties.register(ipAddress);

		prerelease = new BooleanParameter("IsPrerelease", "The prerelease compile flag is set", 2, 8, new ClockSyncTask(this), false);
		properties.register(prerelease);

		serverMode = new BooleanParameter("ServerMode", "The ServerMode compile flag is set", 2, 8, new CGateSyncTask(this), false);
		properties.register(serverMode);

		threadCount = new IntParameter("Threads", "Number of active threads in this application", 2, 8, new CGateRefreshTask(this), 0);
		properties.register(threadCount);

		// Registration happens at construction, before start2, so other code can find this object
		// under "cgate" even while no service is running yet.
		ObjectRegistry.register("cgate", this);
		signature.assign("cgate", null, false);
		runtime = Runtime.getRuntime();
	}

	/**
	 * Must run once, after construction, with the group that will own the service threads. Later
	 * steps assume the earlier ones ran, for example the helpers reading threadGroup.
	 */
	public final void start2(ThreadGroup group) {
		CGateManager manager = this;
		UuidGenerator.initialize();
		threadGroup = group;
		String eventSocketAddress;
		int eventSocketPort;
		String eventFileName;
		// Only the value "old", matched without regard to case, opens the legacy event file; the
		// default "yes" skips this block.
		if ((eventFileName = ConfigUtil.getConfigValue("use-event-file", "yes")).equalsIgnoreCase("old")) {
			new EventFileLogger();
			eventFileName = ConfigUtil.getConfigValue("event-filename", "event.log");
			EventFileLogger.openEventFile(eventFileName);
		}
		manager.eventMode = ConfigUtil.getConfigValue("event-mode", "server");
		eventSocketAddress = ConfigUtil.getConfigValue("event-host", "localhost");

		// A non-numeric event-port, such as "abc", leaves the port at 0 rather than the default
		// 20024.
		try {
			eventSocketPort = Integer.parseInt(ConfigUtil.getConfigValue("event-port", "20024"));
		} catch (Exception e) {
			eventSocketPort = 0;
		}

		// Any event-mode other than "socket", including the default "server", takes the else
		// branch and listens for connections on its own thread.
		if (manager.eventMode.equalsIgnoreCase("socket")) {
			manager.eventSocket = new EventSocket();
			manager.eventSocket.open(eventSocketAddress, eventSocketPort);
		} else {
			manager.eventServer = new EventServer(eventSocketPort, false);
			manager.eventServerThread = new Thread(manager.threadGroup, manager.eventServer, "eventserver");
			manager.eventServerThread.start();
		}

		String eventPrinter;
		// The empty default means no printer is opened unless event-printer names one.
		if ((eventPrinter = ConfigUtil.getConfigValue("event-printer", "")) != null && eventPrinter.length() != 0) {
			EventPrinterService eventPrinterService = new EventPrinterService();
			eventPrinterService.openPrinter(eventPrinter);
		}

		// An unparseable or zero value turns the heartbeat off; only a positive value starts it.
		try {
			manager.heartbeatTime = Integer.parseInt(ConfigUtil.getConfigValue("heartbeat-time", "0"));
		} catch (Exception e) {
			manager.heartbeatTime = 0;
		}

		if (manager.heartbeatTime > 0) {
			manager.heartbeat = new Heartbeat(manager.heartbeatTime);
			manager.heartbeat.start();
		}

		SecureManager.start3();

		// Anything other than "yes" still creates the console, but with commands disabled.
		boolean consoleEnabled = ConfigUtil.getConfigValue("console.enable-commands", "yes").equalsIgnoreCase("yes");
		manager.console = new Console(System.in, System.out, "e+s0c0", consoleEnabled);
		if (manager.console != null) {
			manager.console.tag = "Console";
			manager.console.getMethodTable();
			ConsoleRegistry.register(manager.console);
		}

		// Logs the startup event under this object's signature, then logs any pending last message
		// as a follow-up event.
		SysEvent.log(5, 800, signature, "");
		if (SysEvent.getLastMessage() != "") {
			SysEvent.log(6, 807, signature, SysEvent.getLastMessage());
		}

		// Register command name / command processor pairs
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
		// "get" and "show" share one GetCommand instance, as "tree" and "report" share one
		// NetworkTreeCommand, so any state those objects hold is shared by both names.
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
		// Tags default to on, unlike the change ports, cgroups and scenes, which default to off.
		if (ConfigUtil.getConfigValue("use-tags", "yes").equalsIgnoreCase("yes")) {
			manager.tagManager = new TagDatabaseRegistry();
			manager.tagManagerThread = new Thread(manager.threadGroup, manager.tagManager, "TagManager");
			manager.tagManagerThread.start();
		}

		if (ConfigUtil.getConfigValue("use-load-change-port", "no").equalsIgnoreCase("yes")) {
			int loadChangePort;
			try {
				// A bad load-change-port falls back to 20025, its own default, unlike event-port,
				// which falls back to 0.
				loadChangePort = Integer.parseInt(ConfigUtil.getConfigValue("load-change-port", "20025"));
			} catch (NumberFormatException e) {
				loadChangePort = 20025;
			}

			manager.loadChangeServer = new LoadChangeServer(loadChangePort, false);
			manager.loadChangeThread = new Thread(manager.threadGroup, manager.loadChangeServer, "LoadChangeServer");
			manager.loadChangeThread.start();
		}

		if (ConfigUtil.getConfigValue("use-config-change-port", "no").equalsIgnoreCase("yes")) {
			int configChangePort;
			try {
				configChangePort = Integer.parseInt(ConfigUtil.getConfigValue("config-change-port", "20026"));
			} catch (NumberFormatException e) {
				configChangePort = 20026;
			}

			manager.configChangeServer = new ConfigChangeServer(configChangePort, false);
			manager.configChangeThread = new Thread(manager.threadGroup, manager.configChangeServer, "ConfigChangeServer");
			manager.configChangeThread.start();
		}

		// The project controller has no switch and starts on every call.
		manager.projectController = new ProjectRegistry();
		manager.projectControllerThread = new Thread(manager.threadGroup, manager.projectController, "ProjectController");
		manager.projectControllerThread.start();
		ModuleRegistry.start(threadGroup);
		if (ConfigUtil.getConfigValue("use-cgroups", "no").equalsIgnoreCase("yes")) {
			cgroups = new CGroupFile();
			cgroups.load(ConfigUtil.getConfigValue("cgroups-file", "cgroups.txt"));
		}

		// loadScenes checks the switch again and assigns a new SceneLoader of its own, so the
		// object created on the next line is replaced.
		if (ConfigUtil.getConfigValue("use-scenes", "no").equalsIgnoreCase("yes")) {
			manager.scenes = new SceneLoader();
			loadScenes();
		}

		// The dump runs last so every parameter and config item it reads has been set up.
		if (ConfigUtil.getConfigValue("event-file.startup-dump", "yes").equalsIgnoreCase("yes")) {
			dumpSettings();
		}

	}

	/**
	 * Creates the console on standard input and output and registers it in ConsoleRegistry; with
	 * console.enable-commands not "yes", commands are disabled.
	 */
	private void setupConsole() {
		boolean consoleEnabled = ConfigUtil.getConfigValue("console.enable-commands", "yes").equalsIgnoreCase("yes");
		console = new Console(System.in, System.out, "e+s0c0", consoleEnabled);
		if (console != null) {
			console.tag = "Console";
			console.getMethodTable();
			ConsoleRegistry.register(console);
		}

	}

	/**
	 * Does nothing unless use-cgroups is "yes"; the file name defaults to cgroups.txt.
	 */
	private void loadCGroups() {
		if (!ConfigUtil.getConfigValue("use-cgroups", "no").equalsIgnoreCase("yes")) {
			return;
		}
		cgroups = new CGroupFile();

		// Load and parse the C-GROUPS file into the cgroups Vector
		cgroups.load(ConfigUtil.getConfigValue("cgroups-file", "cgroups.txt"));
	}

	/**
	 * Starts one SceneManager thread for each subdirectory of scene-base. A relative path such as
	 * the default "scene" resolves against the working directory.
	 */
	void loadScenes() {
		if (!ConfigUtil.getConfigValue("use-scenes", "no").equalsIgnoreCase("yes")) {
			return;
		}
		scenes = new SceneLoader();
		// Get the scene base directory
		File configDir;
		if (!(configDir = new File(ConfigUtil.getConfigValue("scene-base", "scene"))).isDirectory()) {
			// Returns with scenes holding an empty loader, so callers see no scene threads rather
			// than an exception.
			SysEvent.log(1, 967, scenes.signature, "Scene directory not found: " + configDir.toString());
			return;
		}

		String[] sceneDirs = configDir.list();

		// Loop through all entries in the scene directory
		for (int i = 0; i < sceneDirs.length; i++) {
			// Only accept subdirectories of the scene directory
			File sceneDir;
			// Plain files in the scene directory are skipped.
			if ((sceneDir = new File(configDir, sceneDirs[i])).isDirectory()) {
				SceneManager sceneManager = new SceneManager(sceneDir);
				Thread sceneThread;
				(sceneThread = new Thread(sceneManager, "SceneManager")).start();
				scenes.threads.addElement(sceneThread);
			}
		}

	}

	/**
	 * Sets up event output. In "old" mode it adds a file sink to SysEvent, then starts the socket
	 * or server, printer and heartbeat the same way start2 does.
	 */
	void startEventServices() {
		String eventFileName = ConfigUtil.getConfigValue("use-event-file", "yes");
		String eventSocketAddress;
		int eventSocketPort;
		if (eventFileName.equalsIgnoreCase("old")) {
			new EventFileLogger();
			eventFileName = ConfigUtil.getConfigValue("event-filename", "event.log");
			int eventFileSplitSize = 0;
			int eventFileSplitCount = 0;
			boolean split = ConfigUtil.getConfigValue("event-file.split", "no").equalsIgnoreCase("yes");
			// Inserts the roll number before the extension, for example "event.log" becomes a name
			// ending "${n}.log". A name without a dot gets the roll number appended at the end.
			int extensionIndex = eventFileName.lastIndexOf(".");
			String rollingEventFileName = extensionIndex < 0 ? eventFileName + "${n}" : FileNameUtil.stripExtension(eventFileName) +
					"${n}" + eventFileName.substring(extensionIndex, eventFileName.length());
			// Rolling needs both a size and a count: with split on, size 1000 and count 0, the
			// size is reset to 0, so both end as 0.
			if (split) {
				try {
					eventFileSplitSize = Integer.parseInt(ConfigUtil.getConfigValue("event-file.split-size", "0"));
				} catch (NumberFormatException e) {
					eventFileSplitSize = 0;
				}

				if (eventFileSplitSize != 0) {
					try {
						eventFileSplitCount = Integer.parseInt(ConfigUtil.getConfigValue("event-file.split-count", "0"));
					} catch (NumberFormatException e) {
						eventFileSplitCount = 0;
					}

					if (eventFileSplitCount == 0) {
						eventFileSplitSize = 0;
					}
				}
			}

			PrintWriter eventFile = null;

			try {
				eventFile = new RollingFileWriter(rollingEventFileName, null, eventFileSplitSize, eventFileSplitCount);
			} catch (IOExceptionExt e) {
				System.err.print("Error initialising rolling event file " + rollingEventFileName + " : " + e.getMessages(false, null));
				System.err.flush();
			}

			// Falls back to a plain writer on the unnumbered name; FileWriter opened this way
			// truncates an existing file. If this also fails, no sink is added and startup
			// continues.
			if (eventFile == null) {
				try {
					eventFile = new PrintWriter(new FileWriter(eventFileName));
				} catch (IOException e) {
					System.err.println("Error initialising event file " + eventFileName + " : " + e.getMessage());
					System.err.flush();
				}
			}

			if (eventFile != null) {
				// Prints eventFileName even when the rolling name with ${n} is the one in use.
				System.out.println("Logging to file: " + eventFileName);
				EventPrintSink eventPrintSink;
				SysEvent.addSink(eventPrintSink = new EventPrintSink(eventFile, "EventFile"));

				int eventFileBufferSize;
				try {
					// A missing or non-numeric buffer size gives 2000.
					eventFileBufferSize = Integer.parseInt(ConfigUtil.getConfigValue("event-file.buffer-size", "2000"));
				} catch (NumberFormatException e) {
					eventFileBufferSize = 2000;
				}

				eventPrintSink.bufferSize = eventFileBufferSize;
			}
		}

		eventMode = ConfigUtil.getConfigValue("event-mode", "server");
		eventSocketAddress = ConfigUtil.getConfigValue("event-host", "localhost");

		try {
			eventSocketPort = Integer.parseInt(ConfigUtil.getConfigValue("event-port", "20024"));
		} catch (Exception e) {
			eventSocketPort = 0;
		}

		if (eventMode.equalsIgnoreCase("socket")) {
			eventSocket = new EventSocket();
			eventSocket.open(eventSocketAddress, eventSocketPort);
		} else {
			eventServer = new EventServer(eventSocketPort, false);
			eventServerThread = new Thread(threadGroup, eventServer, "eventserver");
			eventServerThread.start();
		}

		String printerName;
		if ((printerName = ConfigUtil.getConfigValue("event-printer", "")) != null && printerName.length() != 0) {
			EventPrinterService eventPrinterService = new EventPrinterService();
			eventPrinterService.openPrinter(printerName);
		}

		try {
			heartbeatTime = Integer.parseInt(ConfigUtil.getConfigValue("heartbeat-time", "0"));
		} catch (Exception e) {
			heartbeatTime = 0;
		}

		if (heartbeatTime > 0) {
			heartbeat = new Heartbeat(heartbeatTime);
			heartbeat.start();
		}

	}

	/**
	 * Starts a LoadChangeServer in threadGroup only when use-load-change-port is "yes"; a bad port
	 * gives 20025.
	 */
	void startLoadChangeServer() {
		if (ConfigUtil.getConfigValue("use-load-change-port", "no").equalsIgnoreCase("yes")) {
			int loadChangePort;
			try {
				loadChangePort = Integer.parseInt(ConfigUtil.getConfigValue("load-change-port", "20025"));
			} catch (NumberFormatException e) {
				loadChangePort = 20025;
			}

			loadChangeServer = new LoadChangeServer(loadChangePort, false);
			loadChangeThread = new Thread(threadGroup, loadChangeServer, "LoadChangeServer");
			loadChangeThread.start();
		}
	}

	/**
	 * Same pattern for the config-change port, with 20026 as both default and fallback.
	 */
	void startConfigChangeServer() {
		if (ConfigUtil.getConfigValue("use-config-change-port", "no").equalsIgnoreCase("yes")) {
			int configChangePort;
			try {
				configChangePort = Integer.parseInt(ConfigUtil.getConfigValue("config-change-port", "20026"));
			} catch (NumberFormatException e) {
				configChangePort = 20026;
			}

			configChangeServer = new ConfigChangeServer(configChangePort, false);
			configChangeThread = new Thread(threadGroup, configChangeServer, "ConfigChangeServer");
			configChangeThread.start();
		}
	}

	/**
	 * Starts the tag manager thread when use-tags is "yes", the default.
	 */
	private void startTagManager() {
		if (ConfigUtil.getConfigValue("use-tags", "yes").equalsIgnoreCase("yes")) {
			tagManager = new TagDatabaseRegistry();
			tagManagerThread = new Thread(threadGroup, tagManager, "TagManager");
			tagManagerThread.start();
		}

	}

	/**
	 * Starts the project controller unconditionally, in threadGroup.
	 */
	private void startProjectController() {
		projectController = new ProjectRegistry();
		projectControllerThread = new Thread(threadGroup, projectController, "ProjectController");
		projectControllerThread.start();
	}

	private void startModules() {
		ModuleRegistry.start(threadGroup);
	}

	/**
	 * Logs three groups of settings: this object's properties, the VM settings' properties, both
	 * in sorted order, and then the configuration store.
	 */
	void dumpSettings() {
		CGateManager manager = this;
		Enumeration dumpKeys = manager.properties.getSortedNames();

		while (dumpKeys.hasMoreElements()) {
			String dumpKey = (String) dumpKeys.nextElement();

			// A failing property read is dropped so one bad key does not stop the rest of the
			// dump.
			try {
				String dumpValue = manager.getProperty(dumpKey, new AccessContext(4));
				SysEvent.log(5, 300, null, "dump cgate: " + dumpKey + "=" + dumpValue);
			} catch (Exception e) {
			}
		}

		VmSettings vmSettings;
		Enumeration dumpKeys2 = (vmSettings = manager.vmSettings).properties.getSortedNames();

		while (dumpKeys2.hasMoreElements()) {
			String dumpKey = (String) dumpKeys2.nextElement();

			try {
				String dumpValue = manager.vmSettings.getProperty(dumpKey, new AccessContext(4));
				SysEvent.log(5, 300, null, "dump vm: " + dumpKey + "=" + dumpValue);
			} catch (Exception e) {
			}
		}

		Iterator configValues = ConfigStore.instance.keys();

		while (configValues.hasNext()) {
			String dumpKey = (String) configValues.next();

			try {
				ConfigItem item;
				// Only dumpable items are logged, and a null value prints as empty, but validate
				// runs for every item; a ConfigException from either is ignored.
				if ((item = ConfigStore.instance.getItem(dumpKey)).isDumpable()) {
					String value;
					if ((value = ConfigUtil.getConfigValue(dumpKey, null)) == null) {
						value = "";
					}

					SysEvent.log(5, 300, null, "dump config: " + dumpKey + "=" + value);
				}

				item.validate();
			} catch (ConfigException e) {
			}
		}
	}

	private static String getPlatformName() {
		return Clock.getPlatformName();
	}

	private static String getPlatformCode() {
		return String.valueOf(Clock.getPlatformCode());
	}

	/**
	 * Reads the COMPUTERNAME environment variable and returns null when it is not set.
	 */
	public static String getComputerName() {
		Map env = System.getenv();
		return (String)env.get("COMPUTERNAME");
	}

	/**
	 * Returns "unknown" when the local host cannot be resolved or any other exception occurs.
	 */
	public static String getIpAddress() {
		String result = "unknown";

		try {
			InetAddress inetAddress = InetAddress.getLocalHost();
			result = inetAddress.getHostAddress();
		} catch (Exception e) {
		}

		return result;
	}

	/**
	 * Memory getters return byte counts as decimal strings read from runtime on each call.
	 */
	public final String getFreeMemory() {
		return String.valueOf(this.runtime.freeMemory());
	}

	public final String getMaxMemory() {
		return String.valueOf(this.runtime.maxMemory());
	}

	public final String getTotalMemory() {
		return String.valueOf(this.runtime.totalMemory());
	}

	/**
	 * Derived from two separate reads, for example total 268435456 minus free 100663296 gives
	 * "167772160".
	 */
	public final String getUsedMemory() {
		return String.valueOf(this.runtime.totalMemory() - this.runtime.freeMemory());
	}

	public static String getEventFileName() {
		String parameterValue = "";
		Long number;
		String stringValue;
		// The usable space, in KB, of the volume that holds the event file. A result of "0" yields
		// the empty string.
		if ((stringValue = (number = NumberParser.getUsableSpace2(ConfigUtil.getConfigValue("event-filename", null)) / 1024).toString()) != null) {
			if (!stringValue.equals("0")) {
				parameterValue = stringValue;
			}
		}

		return parameterValue;
	}

	/**
	 * Built at declaration so the constructor can register it first; the other parameters below
	 * are assigned in the constructor.
	 */
	public StringParameter version = new StringParameter("Version", "C-Gate Version Number", 2, 8, new ClockSyncAction(this), "unknown");
	public StringParameter tagDatabaseVersion;
	public StringParameter kCount;
	public StringParameter memoryFree;
	public StringParameter memoryUsed;
	public StringParameter memoryTotal;
	public StringParameter memoryMaximum;
	public StringParameter computerName;
	public StringParameter javaArguments;
	public StringParameter logFreeSpace;
	public StringParameter projectFreeSpace;
	public StringParameter ipAddress;
	public BooleanParameter prerelease;
	public BooleanParameter serverMode;
	public IntParameter threadCount;

	public final boolean getEnabled() {
		return enabled;
	}

	public final void setEnabled(Boolean value) {
		enabled = value;
	}

	/**
	 * Counts every live thread in the JVM that Thread.getAllStackTraces returns, not only those in
	 * threadGroup.
	 */
	public static int getThreadCount() {
		Map threadMap;
		return (threadMap = Thread.getAllStackTraces()).size();
	}

	/**
	 * Builds a header line with the thread count, then one line per thread and one numbered line
	 * per stack frame, starting at 1. The count and the listing come from separate snapshots, so
	 * they can differ if threads start or end in between.
	 */
	private DebugStrings getThreadDebugStrings() {
		DebugStrings debugStringsThreads;
		(debugStringsThreads = new DebugStrings()).add("Threads active: " + getThreadCount());
		for (Thread thread : Thread.getAllStackTraces().keySet()) {
			String threadInfo = "  Thread ID=" + thread.getId() + " Name=" + thread.getName() + " State=" +
					thread.getState().toString();
			if (thread.getThreadGroup() != null) {
				threadInfo = threadInfo + " Group=" + thread.getThreadGroup().toString();
			}

			debugStringsThreads.add(threadInfo);
			int traceCount = 0;
			StackTraceElement[] stack = thread.getStackTrace();

			for (int traceIndex = 0; traceIndex < stack.length; ++traceIndex) {
				StackTraceElement trace = stack[traceIndex];
				++traceCount;
				// getFileName can be null, printed as "null", and native frames report a negative
				// line number.
				debugStringsThreads.add("    " + traceCount + ": Class=" + trace.getClassName() +
						" File=" + trace.getFileName() + " Line=" + trace.getLineNumber() + " Method=" + trace.getMethodName());
			}
		}
		return debugStringsThreads;
	}

	/**
	 * Collects the port library and module registry reports first, then appends the thread section
	 * built by the same loop as getThreadDebugStrings, so threads always appear last.
	 */
	@Override
	public final DebugStrings getDebugStrings() {
		CGateManager manager = this;
		DebugStrings debugStrings;
		(debugStrings = new DebugStrings()).addAll(PortLibraryManager.getInstance().getDebugStrings());
		debugStrings.addAll(ModuleRegistry.getInstance().getDebugStrings());
		DebugStrings debugStringsThreads;
		ThreadGroup threadGroup;
		(debugStringsThreads = new DebugStrings()).add("Threads active: " + getThreadCount());
		Iterator i = Thread.getAllStackTraces().keySet().iterator();
		while (true) {
			if (!i.hasNext()) {
				// The loop ends only here, when the iterator is exhausted, after every thread's
				// lines are in the section.
				debugStrings.addAll(debugStringsThreads);
				return debugStrings;
			}

			Thread thread = (Thread)i.next();
			StackTraceElement[] stack;
			int traceIndex;
			String threadInfo = "  Thread ID=" + thread.getId() + " Name=" + thread.getName() + " State=" +
					thread.getState().toString();
			if ((threadGroup = thread.getThreadGroup()) != null) {
				threadInfo = threadInfo + " Group=" + thread.getThreadGroup().toString();
			}

			debugStringsThreads.add(threadInfo);
			int traceCount = 0;
			stack = thread.getStackTrace();

			for(traceIndex = 0; traceIndex < stack.length; ++traceIndex) {
				StackTraceElement trace;
				++traceCount;
				trace = stack[traceIndex];
				debugStringsThreads.add("    " + traceCount + ": Class=" + trace.getClassName() +
						" File=" + trace.getFileName() + " Line=" + trace.getLineNumber() + " Method=" + trace.getMethodName());
			}
		}
	}
}
