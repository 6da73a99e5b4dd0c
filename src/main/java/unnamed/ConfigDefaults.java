/*
 * Registers the server's built-in configuration parameters into a ConfigValues instance, each with
 * a name, default text, description and three integer codes. registerDefaults makes one call per
 * parameter, in a fixed order, through two private wrappers. The wrappers differ only in the
 * constant they pass to ConfigItem.create. GetConfigCommand and ConfigInfoCommand later read these
 * items back, skip any whose isObsolete is true and print null values as empty text. Calls run one
 * after another, so a ConfigException from any item stops every call after it.
 */
package unnamed;

import com.brinono.cgate.config.ConfigException;

/**
 * Has only static methods and keeps no state between calls.
 */
public final class ConfigDefaults {

  /*** Registers each of the default configuration parameters with the supplied {@link ConfigValues} instance.
   * @param values the instance of values to add config parameters with defaults to
   * @throws ConfigException if there was a problem with registration
   */
  public static void registerDefaults(final ConfigValues values) throws ConfigException {
    // Every default is passed as a String, even numbers and yes/no switches. The three trailing
    // ints follow the wrapper's order: scope, effective, then obsolete flag.
    addParameter(values, "use-config-change-port", "yes", "Enable the config change port operation", 1, 1, 0);
    // With these defaults the command, event, load change and config change ports sit in the block
    // 20023 to 20026. Any new default port should avoid this block and secure.port-base 20123.
    addParameter(values, "config-change-port", "20026", "Port number to use for the config change port", 1, 1, 0);
    // The final argument takes the values 0, 1 and 2 across this list and reaches
    // ConfigItem.create unchanged as the obsolete flag. GetConfigCommand leaves out items whose
    // isObsolete returns true.
    addParameter(values, "ccp.display-oids", "yes", "Display OIDs in the config change port (CCP)", 1, 1, 1);
    addParameter(values, "ccp.display-state", "yes", "Display object state changes in the config change port (CCP)", 1, 1, 1);
    addParameter(values, "hide-project-names", "no", "Do not show project names in any output from the server", 1, 1, 1);
    addParameter(values, "use-1.0-addressing", "no", "Use C-Gate 1.0-style addresses in any output from the server", 1, 1, 1);
    addParameter(values, "tag-name-output", "no", "Show tag names in any output from the server", 1, 1, 1);
    addParameter(values, "event-millis", "no", "Show milliseconds in event outout displayed as .xxx after time", 1, 1, 0);
    addParameter(values, "event.display-oids", "yes", "Display OIDs in event output if OID is available", 1, 1, 1);
    // Directory and file defaults are recorded as plain relative text; nothing here checks that
    // they exist.
    addParameter(values, "project.default.dir", "tag/", "Default directory holding project files", 1, 1, 0);
    // An empty default stays the empty string, which GetConfigCommand prints as
    // "project.default=".
    addParameter(values, "project.default", "", "Name of the default project", 1, 1, 0);
    addParameter(values, "project.start", "", "Space-separated list of projects to start on server startup", 1, 1, 0);
    addParameter(values, "project.default.archive-dir", "tag/archived", "Directory where archived projects are stored", 1, 1, 0);
    addParameter(values, "config-path", "config", "Path to directory where configuration files are held", 1, 1, 0);
    addParameter(values, "macro-path", "macros", "Path to directory where macro files are stored", 1, 3, 0);
    addParameter(values, "unit-auto-delete", "no", "Units are automatically deleted from the server if they are not found on the network", 3, 3, 1);
    addParameter(values, "unit-auto-update-db", "no", "Units parameters are automatically updated to the project database", 3, 3, 1);
    addParameter(values, "file.base", ".", "Root directory for FILE commands", 1, 3, 0);
    addParameter(values, "networks-file", "networks.txt", "The base name of the networks file, which will be prefixed" +
                 "by the project name to make the network filename ", 1, 1, 1);
    // sync-time is in seconds, so the default 3600 puts one hour between the starts of successive
    // sync operations.
    addParameter(values, "sync-time", "3600", "Time in seconds between the beginnings of successive sync operations", 3, 2, 0);
    addParameter(values, "sync.sync-free.periods", "", "Periods during which to avoid performing background syncs.", 3, 2, 0);

    addParameter(values, "sync.padding.enabled", "yes", "Whether sync padding is enabled.", 2, 2, 0);
    // The 0.1 to 1.0 range in the description is not checked here; the factor is stored as the
    // text 0.75. The minimum and maximum below bound the gap between networks to 5 through 300
    // seconds.
    addParameter(values, "sync.padding.sync-time-factor", "0.75", "A factor (0.1 to 1.0) applied to the project's sync-time to determine the overall padding period.", 2, 2, 0);
    addParameter(values, "sync.padding.minimum", "5", "The minimum padding distance between networks, in seconds.", 2, 2, 0);
    addParameter(values, "sync.padding.maximum", "300", "The maximum padding distance between networks, in seconds.", 2, 2, 0);

    addParameter(values, "sync.global-pool-size", "25", "Maximum number of concurrent background syncs", 1, 1, 0);
    addParameter(values, "sync.gateway-pool-size", "3", "Maximum number of concurrent background syncs per local gateway", 1, 1, 0);
    // The unit-parameter sync levels go through addFlaggedParameter. It passes 1 instead of 0 as
    // the seventh argument of ConfigItem.create, and that constant is its only difference from
    // addParameter.
    addFlaggedParameter(values, "sync.unit-parameter.project", "5", "Sync level for a unit's Project parameter", 1, 1, 0);
    addFlaggedParameter(values, "sync.unit-parameter.areaaddress", "5", "Sync level for a unit's AreaAddress parameter", 1, 1, 0);
    addFlaggedParameter(values, "sync.unit-parameter.patchversion", "5", "Sync level for a unit's PatchVersion parameter", 1, 1, 0);
    addFlaggedParameter(values, "sync.unit-parameter.currentsenselevels", "5", "Sync level for a unit's CurrentSenseLevels parameter.", 1, 1, 0);
    addFlaggedParameter(values, "sync.unit-parameter.unitsummary", "5", "Sync level for a unit's UnitSummary parameter.", 1, 1, 0);
    addFlaggedParameter(values, "sync.unit-parameter.physicaloutputlevels", "5", "Sync level for a unit's PhysicalOutputLevels parameter.", 1, 1, 0);
    addFlaggedParameter(values, "sync.unit-parameter.targetlevels", "5", "Sync level for a unit's TargetLevels parameter.", 1, 1, 0);
    addFlaggedParameter(values, "sync.app-stage.psync", "yes", "If yes, performs a final psync of all units", 1, 1, 0);
    addParameter(values, "unravel.readdress-bridge", "yes", "During an unravel, automatically readdress the bridge to match the near side network", 3, 3, 1);
    // Delay values mix units. response-delay, cbus-tx-delay, sweep-timeout and reopen-delay are in
    // milliseconds, while sync-time and network.pci.poll-interval are not. A changed default must
    // keep the unit its description gives.
    addParameter(values, "response-delay", "5500", "Time in milliseconds to wait for a response before errors or resending", 3, 2, 0);
    addParameter(values, "network.retries", "2", "Number of times commands are retried before the command is deemed to have failed", 3, 2, 0);
    // By their descriptions, with two retries and PCI checking starting at retry 1, checking
    // begins before the retries run out.
    addParameter(values, "network.retries.pci-check", "1", "PCI Checking begins at this number of retries", 3, 2, 0);
    addParameter(values, "network.error.commands-failed", "3", "Number of times commands should fail before the network is deemed to be in error", 3, 2, 0);
    addParameter(values, "network.error.units-failed", "3", "Number of units to fail during sync before the network is deemed to be in error", 3, 2, 0);
    addParameter(values, "network.error.units-failed-hysteresis", "0", "Number of units to recover during sync before the network is deemed OK again", 3, 2, 0);
    addParameter(values, "network.auto-phantom-bridge", "yes", "Automatically create phantom bridge units and networks when messages are received", 3, 2, 0);
    addParameter(values, "network.pci.poll-interval", "60", "Interval to poll gateway to check the connection", 3, 2, 0);
    addParameter(values, "cbus-tx-delay", "250", "Time in milliseconds between commands sent to the network if there is no other mechanism in use (flow control, pci-sync)", 3, 2, 0);
    addParameter(values, "cbus.tx-compress", "yes", "Perform header compression on outgoing commands", 3, 2, 0);
    addParameter(values, "cbus.tx-cache", "yes", "Cache outgoing identical commands", 3, 2, 0);
    addParameter(values, "use-queue-sweeper", "yes", "Run the queue sweeper to remove stale commands", 3, 2, 1);
    addParameter(values, "sweep-timeout", "2000", "Time in milliseconds between executions of the queue sweeper", 3, 2, 0);
    addParameter(values, "cbus-application", "56", "The default application number for this network. This should be left set to 56", 3, 2, 0);
    addParameter(values, "report-new-objects", "no", "Sends events indicating when new units are located on the network", 3, 2, 0);
    // The description allows only db or file, but nothing here checks that set.
    addParameter(values, "network.source", "db", "The default source of networks definitions.  Valid values are db or file", 2, 1, 1);
    addParameter(values, "network.state-interval", "0", "Interval (seconds) between network status events being sent for all networks", 1, 1, 0);
    addParameter(values, "auto-reopen", "yes", "Automatically attempt to re-open networks that have been closed due to failures.", 3, 2, 0);
    addParameter(values, "reopen-delay", "15000", "Delay time in milliseconds between attempted re-opens of a network", 3, 2, 0);
    addParameter(values, "speed-write", "yes", "Enable fast writing of on/off/ramp commands with instant returns", 3, 2, 1);
    addParameter(values, "pci-flow-control", "yes", "Enable XON/XOFF flow control by the PCI", 3, 2, 1);
    addParameter(values, "local-flow-control", "no", "Perform flow control in the server rather than the serial port", 3, 2, 1);
    addParameter(values, "sync-fast-pci", "yes", "Operate PCI in a synchronous mode (wait for response before sending)", 3, 2, 1);
    addParameter(values, "startup-delay", "0", "(DEPRECATED) Delay (in seconds) before opening a network", 3, 2, 0);
    addParameter(values, "pci.local-sal", "yes", "Send Application-Connect compatible messages via this PCI", 3, 2, 1);
    addParameter(values, "network.application-connect", "yes", "Model application connect and forwarding for bridges", 3, 2, 0);
    addParameter(values, "comms-debug", "no", "Enable write of comms debug log", 3, 2, 0);
    addParameter(values, "memory-report", "no", "Write memory reports along with heartbeat", 1, 2, 0);
    addParameter(values, "allow-fast-start", "no", "Allow networks to use database for fast startup", 3, 2, 1);
    addParameter(values, "allow-v3-pci", "yes", "Allow network to use version 3 or later PCI advanced features", 3, 2, 1);
    addParameter(values, "serial.fixbaud", "yes", "Serial network connection will attempt to fix buad rate if no response", 3, 2, 1);
    // By its description, events at or below this level are reported. The default 5 passes levels
    // 0 to 5 and suppresses 6 to 9.
    addParameter(values, "global-event-level", "5", "Global event reporting level (events <= event level will be reported (range 0-9)", 1, 3, 0);
    addParameter(values, "cgate-name", "Brinono C-Gate", "Name of this server", 1, 1, 1);
    addParameter(values, "access-control-file", "access.txt", "Name of this access control file relative to the config directory", 1, 1, 0);
    addParameter(values, "unitcatalog.filename", "cbusunits.xml", "Name of the unit catalog file", 1, 1, 0);
    addParameter(values, "unitcatalog.directory", "unitspec", "Directory where the unit catalog is stored (relative to server home directory)", 1, 1, 0);
    addParameter(values, "tag-validate-db", "yes", "Perform XML validation on tag databases", 1, 1, 1);
    addParameter(values, "use-tags", "yes", "Use tag databases", 1, 1, 1);
    addParameter(values, "tag-use-zip", "no", "Store tag databases as zip files", 1, 1, 1);
    addParameter(values, "tag-autosave", "no", "If project (tag) database is updated by learn mode, then automatically save the database to disk", 1, 3, 1);
    addParameter(values, "default-tag-db", "", "(DEPRECATED -- only supported to prevent errors for old configs", 1, 3, 0);
    addParameter(values, "tagname-prefix", "yes", "Require prefix before tag names in address paths", 1, 1, 1);
    addParameter(values, "pp.spec-base-directory", "unitspec/", "Base directory for unit specifications", 1, 1, 0);
    addParameter(values, "allow-recall-write", "yes", "Enable the recall from command sessions", 1, 1, 1);
    // A null default means no value at all, unlike the empty string used elsewhere.
    // GetConfigCommand and ConfigInfoCommand still print it as an empty value.
    addParameter(values, "command-local-address", null, "If set, gives the IP address that the command interface server will be started on", 1, 1, 0) ;
    addParameter(values, "accept-connections-from", "all", "Space separated list of IP addresses or hostnames from which to accept command connections", 1, 1, 1);
    addParameter(values, "command-port", "20023", "TCP port number for the command interface", 1, 1, 0);
    addParameter(values, "event-port", "20024", "TCP port number for the event interface", 1, 1, 0);
    addParameter(values, "clock.master", "no", "Operate the clock application in master mode", 3, 2, 0);
    addParameter(values, "clock.mastermode", "secondary", "Selects primary or secondard master mode", 3, 2, 0);
    addParameter(values, "clock.update-interval", "30", "Interval in minutes between clock and timekeeping messages", 3, 2, 0);
    addParameter(values, "enable.save-state", "no", "Allow the Control Enable application to save state to disk and restore it", 3, 2, 0);
    addParameter(values, "lighting.learn-update", "no", "Allow the Lighting Application to perform database updates from Learn mode", 3, 2, 0);
    addParameter(values, "lighting.auto-phantom-groups", "yes", "Automatically create phantom groups when lighting commands received from the network", 3, 3, 0);
    addParameter(values, "use-cgroups", "no", "Use C-Groups", 2, 2, 1);
    addParameter(values, "cgroups-file", "cgroups.txt", "Name of the C-Groups file in the config directory", 2, 2, 1);
    addFlaggedParameter(values, "prerelease.use-api-file", "no", "Load api versions from api.txt in the config directory (prerelease only)", 1, 1, 0);
    addFlaggedParameter(values, "prerelease.custom-version", "", "Produce a custom version string (prerelease only)", 1, 1, 0);
    // These flagged diagnostic and plugin settings are plain strings too, so a size such as 100MB
    // keeps its unit suffix as text.
    addFlaggedParameter(values, "serial.plugin-id", "serialio", "Name of the serial port plugin library to use", 1, 1, 0);
    addFlaggedParameter(values, "smartinspect-mode", "none", "SmartInspect mode", 1, 1, 0);
    addFlaggedParameter(values, "smartinspect-file", "event9.sil", "The file to send the SmartInspect messages to", 1, 1, 0);
    addFlaggedParameter(values, "smartinspect-file-max", "100MB", "The maximum size (if any) to use in SmartInspect file mode", 1, 1, 0);
    addFlaggedParameter(values, "smartinspect-file-rotate", "none", "The rotation (if any) to use in SmartInspect file mode", 1, 1, 0);
    addFlaggedParameter(values, "smartinspect-tcp-host", "localhost", "The host to send messages to in SmartInspect tcp mode", 1, 1, 0);
    addFlaggedParameter(values, "smartinspect-tcp-port", "4228", "The port to send messages to in SmartInspect tcp mode", 1, 1, 0);
    // By their descriptions, event-filename only matters while use-event-file is yes, and
    // event-host only while event-mode is socket.
    addParameter(values, "use-event-file", "yes", "Save events to a file (filename specified in event-filename)", 1, 1, 0);
    addParameter(values, "event-filename", "event.log", "Filename for the event log (if enabled by use-event-file)", 1, 1, 0);
    addParameter(values, "event-mode", "server", "Set to server to run an event server, or as socket to deliver events to another host/port", 1, 1, 0);
    addParameter(values, "event-host", "localhost", "Hostname to send events to, if event-mode is set to socket", 1, 1, 0);
    addParameter(values, "event-printer", null, "Name of device to use as event printer (eg. LPT1)", 1, 1, 1);
    addParameter(values, "heartbeat-time", "0", "Number of seconds between heartbeat events", 1, 1, 0);
    addParameter(values, "use-load-change-port", "yes", "Start the load change port", 1, 1, 0);
    addParameter(values, "load-change-port", "20025", "TCPIP port to use for load change port", 1, 1, 0);
    addParameter(values, "event-sink.buffer-size", "500", "Maximum number of lines in each event-sink by default", 1, 1, 0);

    addParameter(values, "load-change.buffer-size", "500", "Maximum number of lines in the load change event buffer", 1, 1, 0);
    addParameter(values, "event-file.buffer-size", "2000", "Maximum number of lines in the event-file buffer", 1, 1, 0);
    addParameter(values, "event-file.split", "yes", "Determines whether the event-file will be split", 1, 1, 0);
    // The split size is in bytes. With at most 50 split files of 5000000 bytes each, the split
    // files reach about 250000000 bytes when every one is full.
    addParameter(values, "event-file.split-size", "5000000", "Size in bytes at which to split the event-file", 1, 1, 0);
    addParameter(values, "event-file.split-count", "50", "Maximum number of split event-files", 1, 1, 0);
    addParameter(values, "event-file.keep-days", "7", "Number of days worth of event files to keep", 1, 1, 0);
    addParameter(values, "event-file.startup-dump", "yes", "Dump useful information to the event file on startup", 1, 1, 0);
    addFlaggedParameter(values, "event-file.asynchronous", "yes", "Enable asynchronous logging to the event file.", 1, 1, 0);
    addParameter(values, "event-file.event-level", "9", "Event level to log to the event file.", 1, 1, 0);
    addParameter(values, "use-scenes", "no", "Enable CGate server scenes", 1, 1, 1);
    addParameter(values, "scene-base", "scene", "Path to scene files (relative to server base directory)", 1, 1, 1);
    // Most of the secure group passes 2 as the final argument, a value used nowhere else in this
    // list. secure.port-base and secure.bind-address pass 0.
    addFlaggedParameter(values, "secure.keystore-dir", "key", "Directory where keystores are held", 1, 3, 2);
    addFlaggedParameter(values, "secure.keystore-file", "cis.ks", "Default keystore file relative to secure.keystore-dir", 1, 3, 2);
    addFlaggedParameter(values, "secure.enable", "yes", "Enable secure (SSL) communication ports", 1, 1, 2);
    addParameter(values, "secure.port-base", "20123", "Base port number for SSL secured ports", 1, 1, 0);
    addFlaggedParameter(values, "secure.keystore-password", "<keystore-password>", "Keystore password for the keystore given in secure.keystore-file", 1, 1, 2);
    addFlaggedParameter(values, "secure.key-password", "<key-password>", "Key password for the keys stored in the keystore given in secure.keystore-file", 1, 1, 2);
    addParameter(values, "secure.bind-address", null, "hostname or ip address of local interfaces to bind secure interfaces to", 1, 1, 0);
    addFlaggedParameter(values, "secure.client-auth", "yes", "Require client authentication before SSL connection", 1, 3, 2);
    addParameter(values, "instance.lock-file", "cgate.lock", "filename for the lock to ensure one instance of C-Gate only", 1, 1, 0);
    addParameter(values, "instance.lock-timeout", "20", "stale timeout for instance lock file, in seconds", 1, 1, 0);
    addParameter(values, "application.show-command-failure", "yes", "Show SAL command failures in SCP and event port", 2, 3, 1);
    addParameter(values, "application.model-change-events", "yes", "show events indicating model updates from sync processes", 2, 3, 1);
    addParameter(values, "application.catalog.filename", "applications.xml", "application catalog filename", 1, 1, 0);
    addParameter(values, "application.catalog.directory", "unitspec", "directory where application catalog is stored", 1, 1, 0);
    addParameter(values, "command.encoding", "utf-8", "character encoding used for command, event, SCP and CCP ports", 1, 1, 1);
    addParameter(values, "patchset.file", "patchset.zip", "name of the file containing patch sets", 1, 1, 1);
    addParameter(values, "console.enable-commands", "yes", "allow command input on the console", 1, 1, 0);
    addParameter(values, "command.show-time", "no", "show execution time events for commands", 1, 1, 0);
    addParameter(values, "command.show-responses", "yes", "produce an event for each response to a command", 1, 1, 1);
    addParameter(values, "transform.base", "transform/", "base directory for xslt transforms", 1, 1, 0);
    // By their descriptions, a check_unravel on a bridged network gives up after 10 failed MMIs in
    // a row. It waits 1000 milliseconds after each failed installation MMI.
    addParameter(values, "network.bridge.mmi-failure-ceiling", "10", "Max number of failed MMIs in a row before aborting net check_unravel on a bridged network", 3, 3, 0);
    addParameter(values, "network.bridge.mmi-fallback-delay", "1000", "Delay after failed bridge installation MMI when performing net check_unravel (milliseconds)", 3, 3, 0);
    // The description limits this to 1 to 5, and the default sits at the top of that range;
    // nothing here enforces it.
    addFlaggedParameter(values, "network.simultaneous-identifies", "5", "Simultaneous Identify command being sent out during network scan (must be 1 to 5)", 3, 2, 0);
   }

  /**
   * The argument order differs from ConfigItem.create. The wrappers take value before description,
   * while create receives description before value, so mixing the two up would store a description
   * as a default. This wrapper passes 0 in the seventh position.
   */
  private static void addParameter(ConfigValues values, String name, String value, String description, int scope, int effective, int obsoleteFlag) throws ConfigException {
    ConfigItem.create(values, name, description, value, scope, effective, 0, obsoleteFlag);
  }


  /**
   * Same as addParameter except that it passes 1 in the seventh position. Use it only for
   * parameters that need that constant to be 1.
   */
  private static void addFlaggedParameter(ConfigValues values, String name, String value, String description, int scope, int effective, int obsoleteFlag) throws ConfigException {
    ConfigItem.create(values, name, description, value, scope, effective, 1, obsoleteFlag);
  }
}
