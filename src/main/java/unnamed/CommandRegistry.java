/*
 * Maps command keywords to Command objects in one static table that every instance shares, and
 * routes each incoming keyword to its command. The constructor fills the table, registerCommand
 * adds entries from elsewhere, and execute looks a keyword up and logs it. Execute then either
 * runs the command or handles login, logout and confirm itself. Each instance remembers the
 * previous keyword, so a confirm right after shutdown or restart carries out that action by ending
 * the process. Keywords are stored lowercase because execute lowercases before lookup.
 */
package unnamed;

import com.brinono.cgate.cmd.Command;
import com.brinono.cgate.cmd.Response;
import com.brinono.cgate.sys.AccessContext;
import com.brinono.cgate.sys.ObjectSignature;
import com.brinono.cgate.sys.SysEvent;

import java.util.Hashtable;
import java.util.StringTokenizer;

public final class CommandRegistry {
    /**
     * Lowercased keyword of the previous command this instance handled, recorded after a run or a
     * failed lookup; login and logout leave it unchanged. Because it starts empty, a confirm with
     * nothing before it gets 400.
     */
    private String lastCommand = "";
    /**
     * Public and static, so every CommandRegistry and every caller of registerCommand share the
     * same entries.
     */
    public static Hashtable<String, Command> commands;

    CommandRegistry() {
        // The table is created only if registerCommand has not already made it; the puts below
        // replace any earlier entry with the same key.
        if (CommandRegistry.commands == null) {
            CommandRegistry.commands = new Hashtable<String, Command>();
        }
        CommandRegistry.commands.put("noop", new NoOpCommand());
        // Some keywords share one instance, so quit and exit, help and ?, event and events, and
        // jpython and = each reach the same object.
        final QuitCommand quitCommand;
        CommandRegistry.commands.put("quit", quitCommand = new QuitCommand());
        CommandRegistry.commands.put("exit", quitCommand);
        CommandRegistry.commands.put("confirm", new ConfirmCommand());
        CommandRegistry.commands.put("run", new RunCommand());
        final HelpCommand helpCommand;
        CommandRegistry.commands.put("help", helpCommand = new HelpCommand());
        CommandRegistry.commands.put("?", helpCommand);
        CommandRegistry.commands.put("shutdown", new ShutdownCommand());
        CommandRegistry.commands.put("restart", new ShutdownCommand());
        final EventCommand eventCommand;
        CommandRegistry.commands.put("event", eventCommand = new EventCommand());
        CommandRegistry.commands.put("events", eventCommand);
        CommandRegistry.commands.put("login", new LoginCommand());
        CommandRegistry.commands.put("logout", new LogoutCommand());
        CommandRegistry.commands.put("lock", new LockCommand2());
        CommandRegistry.commands.put("unlock", new UnlockCommand2());
        CommandRegistry.commands.put("oid", new OidCommand());
        CommandRegistry.commands.put("broadcast_event", new BroadcastEventCommand());
        CommandRegistry.commands.put("stop", new StopCommand());
        final PythonCommand pythonCommand;
        CommandRegistry.commands.put("jpython", pythonCommand = new PythonCommand());
        CommandRegistry.commands.put("=", pythonCommand);
        CommandRegistry.commands.put("session_id", new SessionTagCommand());
        CommandRegistry.commands.put("apiver", new ApiVersionCommand());
        // From here on, each keyword maps to a LazyCommand given a fully qualified class name.
        CommandRegistry.commands.put("pp", new LazyCommand("com.brinono.cgate.cbus.pp.PPCommand"));
        CommandRegistry.commands.put("repository", new LazyCommand("com.brinono.cgate.project.cmd.RepositoryCommand"));
        CommandRegistry.commands.put("project", new LazyCommand("com.brinono.cgate.project.cmd.ProjectCommand"));
        CommandRegistry.commands.put("port", new LazyCommand("com.brinono.cgate.cbus.port.PortCommand"));
        CommandRegistry.commands.put("net", new LazyCommand("com.brinono.cgate.cbus.net.NetCommand"));
        CommandRegistry.commands.put("calculator", new LazyCommand("com.brinono.cgate.calculator.CalculatorCommand"));
        CommandRegistry.commands.put("topology", new LazyCommand("unnamed.TopologyCommand"));
        CommandRegistry.commands.put("file", new LazyCommand("com.brinono.cgate.file.FileCommand"));
        CommandRegistry.commands.put("config", new LazyCommand("com.brinono.cgate.config.cmd.ConfigCommand"));
        CommandRegistry.commands.put("access", new LazyCommand("com.brinono.cgate.access.AccessCommand"));
        CommandRegistry.commands.put("transform", new LazyCommand("com.brinono.cgate.transform.TransformCommand"));
        CommandRegistry.commands.put("label", new LazyCommand("com.brinono.cgate.cbus.label.LabelPrimaryCommand"));
        CommandRegistry.commands.put("test_spam", new LazyCommand("com.brinono.cgate.cbus.test_spam.TestSpamCommand"));
        CommandRegistry.commands.put("lua", new LazyCommand("com.brinono.cgate.lua.LuaCommand"));
        CommandRegistry.commands.put("web", new LazyCommand("com.brinono.cgate.web.WebCommand"));
        CommandRegistry.commands.put("cgl", new LazyCommand("com.brinono.cgate.cgl.cmd.CglCommand"));
        CommandRegistry.commands.put("applications", new LazyCommand("com.brinono.cgate.cbus.app.ApplicationsCommand"));
        CommandRegistry.commands.put("lighting", new LazyCommand("com.brinono.cgate.cbus.app.lighting.LightingCommand"));
        CommandRegistry.commands.put("identify", new LazyCommand("com.brinono.cgate.cbus.app.identify.IdentifyCommand"));
        CommandRegistry.commands.put("trigger", new LazyCommand("com.brinono.cgate.cbus.app.triggercontrol.TriggerCommand"));
        CommandRegistry.commands.put("enable", new LazyCommand("com.brinono.cgate.cbus.app.enablecontrol.EnableCommand"));
        CommandRegistry.commands.put("clock", new LazyCommand("com.brinono.cgate.cbus.app.clock.ClockCommand"));
        CommandRegistry.commands.put("telephony", new LazyCommand("com.brinono.cgate.cbus.app.telephony.TelephonyCommand"));
        CommandRegistry.commands.put("security", new LazyCommand("com.brinono.cgate.cbus.app.security.SecurityCommand"));
        CommandRegistry.commands.put("temperature", new LazyCommand("com.brinono.cgate.cbus.app.temperature.TemperatureCommand"));
        CommandRegistry.commands.put("network", new LazyCommand("com.brinono.cgate.cbus.app.netmanagement.NetworkCommand"));
        CommandRegistry.commands.put("ereport", new LazyCommand("com.brinono.cgate.cbus.app.ereport.ErrorReportingCommand"));
        CommandRegistry.commands.put("aircon", new LazyCommand("com.brinono.cgate.cbus.app.aircon.AirconCommand"));
        CommandRegistry.commands.put("enable", new LazyCommand("com.brinono.cgate.cbus.app.enablecontrol.EnableCommand"));
        CommandRegistry.commands.put("mediatransport", new LazyCommand("com.brinono.cgate.cbus.app.mediatransport.MediaTransportCommand"));
        CommandRegistry.commands.put("shortmessage", new LazyCommand("com.brinono.cgate.cbus.app.shortmessage.ShortMessageCommand"));
        CommandRegistry.commands.put("measurement", new LazyCommand("com.brinono.cgate.cbus.app.measurement.MeasurementCommand"));
        CommandRegistry.commands.put("audio", new LazyCommand("com.brinono.cgate.cbus.app.audio.AudioCommand"));
        CommandRegistry.commands.put("accesscontrol", new LazyCommand("com.brinono.cgate.cbus.app.accesscontrol.AccessControlCommand"));
    }

    /**
     * Returns the command's own run result for ordinary commands and false in every other case. b
     * only matters when confirming a restart, where true makes the confirm fall through to 400.
     * commandText and objectSignature are used only for logging.
     */
    public final boolean execute(final AccessContext accessContext, final String s, final StringTokenizer stringTokenizer, final Response response, final boolean b, final Console console, final String commandText, final ObjectSignature objectSignature) {
        final Command command;
        // Lookup lowercases the keyword, so "HELP" finds "help"; a miss falls through to reply
        // 400.
        if ((command = CommandRegistry.commands.get(s.toLowerCase())) != null) {
            // Logging comes before any branch, so confirm, login and logout are logged too.
            command.logCommand(objectSignature, commandText, response);
            if (!s.equalsIgnoreCase("confirm")) {
                // Login and logout bypass run and return false without updating lastCommand.
                if (s.equalsIgnoreCase("login")) {
                    ((LoginCommand)command).login(accessContext, stringTokenizer, response, console);
                    return false;
                }
                if (s.equalsIgnoreCase("logout")) {
                    // Logout replies 211 with the level name of the console's own access context,
                    // not of the accessContext argument.
                    console.getMethodDescriptions();
                    response.setPendingReply(211, AccessLevel.levelName(console.accessContext.accessLevel));
                    return false;
                }
                // lastCommand is recorded after run whatever run returns, so a following confirm
                // acts on this keyword.
                final boolean run = command.run(accessContext, stringTokenizer, response);
                this.lastCommand = s.toLowerCase();
                return run;
            }
            else if (this.lastCommand.equalsIgnoreCase("shutdown") || (this.lastCommand.equalsIgnoreCase("restart") && !b)) {
                // The confirm command itself is run with the previous keyword as its only token; a
                // false result stops here without exiting.
                if (!command.run(accessContext, new StringTokenizer(this.lastCommand), response)) {
                    return false;
                }
                int n = 0;
                if (this.lastCommand.equalsIgnoreCase("restart")) {
                    response.setPendingReply(205, null);
                    SysEvent.raise(802);
                    n = 126;
                }
                else {
                    response.setPendingReply(206, null);
                    SysEvent.raise(801);
                }
                // Status is reported and the reply flushed before System.exit, since the process
                // ends at the next line and nothing after it runs.
                ProjectRegistry.reportNetworkStatus((Response) null);
                response.flushReply();
                System.exit(n);
            }
        }
        // Reached on an unknown keyword or on a confirm with nothing to confirm; recording
        // "confirm" here means a second confirm also gets 400.
        this.lastCommand = s.toLowerCase();
        response.setPendingReply(400, null);
        return false;
    }

    /**
     * Null commands are ignored, and the key is stored exactly as given, so a key with capitals
     * can never be found by execute.
     */
    public static void registerCommand(final String s, final Command command) {
        if (command != null) {
            if (CommandRegistry.commands == null) {
                CommandRegistry.commands = new Hashtable<String, Command>();
            }
            CommandRegistry.commands.put(s, command);
        }
    }
}
