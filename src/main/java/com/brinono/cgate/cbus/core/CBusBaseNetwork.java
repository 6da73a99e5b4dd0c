/*
 * Models one bus network reached through an interface unit called the PCI. It holds unit objects
 * and application handlers in two 256-slot arrays, opens and closes the interface from its own
 * thread, sends commands through sender and receiver queue objects, and decodes incoming replies
 * into application handlers, following bridge hops into other networks of the same project.
 * openNetwork and closeNetwork only set targetState, start the state-machine thread when none runs
 * and, given a listener, wait while draining progress lines; that thread loads configuration in
 * run and then steps processStateMachine until interfaceState matches the target, after which it
 * idles, polls the PCI and handles reconnect requests. Unit presence is kept in unitStates apart
 * from the units array, and the two are compared with the tag database to sort addresses into new,
 * online, missing, error and duplicate lists. Sync, identify, unravel, stream handling and several
 * hooks are left to subclasses.
 */
package com.brinono.cgate.cbus.core;

import com.brinono.cgate.cbus.dev.CBus2Unit;
import com.brinono.cgate.cbus.dev.CBusWirelessPCILocal;
import com.brinono.cgate.cbus.net.CBusBridgeNetwork;
import com.brinono.cgate.cbus.net.CBusPhantomBridgeNetwork;
import com.brinono.cgate.project.Project;
import com.brinono.cgate.sys.AddressParseException;
import com.brinono.cgate.sys.AddressSyntaxException;
import com.brinono.cgate.sys.CanNotCreateException;
import com.brinono.cgate.sys.DoesNotExistException;
import com.brinono.cgate.sys.SysEvent;
import com.brinono.cgate.sys.expose.MethodException;
import com.brinono.cgate.sys.expose.MethodNotFoundException;
import com.brinono.cgate.tag.TagException;
import com.brinono.cgate.tag.model.Network;
import com.brinono.cgate.tag.model.Unit;

import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.util.Arrays;
import java.util.Date;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.NoSuchElementException;
import java.util.Observer;
import java.util.StringTokenizer;
import java.util.Vector;

import unnamed.ChannelState;
import unnamed.PageCommand;
import unnamed.CBusApplication;
import unnamed.O;
import unnamed.NetworkValueBinding;
import unnamed.NetworkLevelBinding;
import unnamed.TxCounterBinding;
import unnamed.RxCounterBinding;
import unnamed.NetworkKeyValueBinding;
import unnamed.FreeSlotBinding;
import unnamed.FreeIndexBinding;
import unnamed.NetworkPortBinding;
import unnamed.PlainValueBinding;
import unnamed.TwoWayBinding;
import unnamed.NetworkIntervalBinding;
import unnamed.NetworkMethodInvoker;
import unnamed.EnableCommand;
import unnamed.DispatchCommand;
import unnamed.CloseNetworkCommand;
import unnamed.NetworkObserver;
import unnamed.ApplyCommand;
import unnamed.StatusCheckCommand;
import unnamed.ForwardCommand;
import unnamed.NetworkHandler;
import unnamed.HexUtil;
import unnamed.AccessToken;
import unnamed.CommandQueue;
import unnamed.CommandQueueSweeper;
import unnamed.NetworkRouteBinding;
import unnamed.NetworkTimeBinding;
import unnamed.NetworkSendTimeBinding;
import unnamed.NetworkZoneBinding;
import unnamed.NetworkCountBinding;
import unnamed.NetworkUnitBinding;
import unnamed.TransmitterStateBinding;
import unnamed.NetworkRefreshBinding;
import unnamed.NoopBinding;
import unnamed.TransmitterModeBinding;
import unnamed.EmptyBinding;
import unnamed.PlaceholderBinding;
import unnamed.NetworkPowerBinding;
import unnamed.NetworkMediumBinding;
import unnamed.NetworkFlagBinding;
import unnamed.NetworkChecksumBinding;
import unnamed.NetworkFlagBinding1;
import unnamed.NetworkFlagBinding2;
import unnamed.NetworkFlagBinding3;
import unnamed.NetworkFlagBinding4;
import unnamed.NetworkRevisionBinding;
import unnamed.NetworkSerialBinding;
import unnamed.NetworkIdentityBinding;
import unnamed.NetworkStatusBinding;
import unnamed.InterfaceChangeAction;
import unnamed.InterfaceAddressChangeAction;
import unnamed.NetworkErrorTracker;
import unnamed.BusNetVar;
import unnamed.PciAddressCommand;
import unnamed.ReadLevelCommand;
import unnamed.ApplicationGroup;
import unnamed.UnitParameterCommand;
import unnamed.CommandStatus;
import unnamed.GroupStateModel;
import unnamed.ReaddressResult;
import unnamed.ProjectNameValidator;
import unnamed.PollCommand;
import unnamed.UnitIdentifyCommand;
import unnamed.PciOptionsCommand;
import unnamed.CBusReceiver;
import unnamed.CBusCommand;
import unnamed.CBusSender;
import unnamed.CounterMap;
import unnamed.ChannelStatusRequest;
import unnamed.FixedReply;
import unnamed.MmiRecovery;
import unnamed.FileTypes;
import unnamed.PciLocal;
import unnamed.ProgramBlockList;
import unnamed.CBusSerialHandler;
import unnamed.CommandMonitor;
import unnamed.Debuggable;
import unnamed.ResponseListener;
import unnamed.ConfigItem;
import unnamed.ConfigProvider;
import unnamed.BoundedIntQueue;
import unnamed.AddressResolver;
import unnamed.CBusUnitInfo;
import unnamed.BooleanParameter;
import unnamed.DateParameter;
import unnamed.IntParameter;
import unnamed.ExposedMethod;
import unnamed.StringParameter;
import unnamed.EntityList;
import unnamed.ContextHolder;
import unnamed.EventLogger;
import unnamed.CopyableTreeBase;
import unnamed.CGateTagDatabase;
import unnamed.NetworkDiscoverer;
import unnamed.ConfigUtil;

/**
 * Core CBus Network model class
 */
public abstract class CBusBaseNetwork extends ContextHolder implements Debuggable, ConfigProvider, Runnable {
    /**
     * Unit address slots per network. The units and unitReserved arrays take their length from it
     * when a network is constructed, and several loops below use the literal 256 as well, so the
     * value and those arrays must agree.
     */
    public static int maxUnits = 256;
    /** The highest number a network may have. */
    public static final int MAX_NETWORK_NUMBER = 255;
    /**
     * Application slots per network; the applications array is sized from it at construction, and
     * application numbers outside 0..maxApplications-1 are rejected by getApplication,
     * ensureApplication and getGroup.
     */
    public static int maxApplications = 256;
    /**
     * Owning project, used to list sibling networks for bridge lookups, to reach the tag database
     * and as the fallback source in getConfigValue; several methods need it to be set.
     */
    public Project project = null;
    /**
     * Unit objects by address. A null slot only means no object is held; whether a unit answered
     * at that address is tracked separately in unitStates, and methods such as
     * clearUnitAddressSlot and findFreeAddress consult both.
     */
    public CBusUnit[] units = new CBusUnit[CBusBaseNetwork.maxUnits];
    /**
     * Application objects by application number, filled on demand by getApplication with create
     * set, ensureApplication and resolveApplication, and emptied by flushObjects.
     */
    public CBusApplication[] applications = new CBusApplication[CBusBaseNetwork.maxApplications];
    /**
     * Interface streams: startThreads hands them to the receiver and sender, while probePci and
     * readSerialResponse read and write them directly; nothing in this class assigns them.
     */
    public OutputStream pciOutput;
    public InputStream pciInput;

    // Interface states
    private static String stateOpening = "opening";
    /**
     * The only public interface state: openNetwork waits until interfaceState equals it,
     * runStateMachine polls the PCI only in it, and sendCommand passes non-mirrored commands only
     * in it or in the opening state.
     */
    public static String stateRunning = "running";
    private static String stateClosing = "closing";
    /**
     * Reached once threads and streams are shut; the next step goes on to closed, or back to
     * opening when the target has turned to open again.
     */
    private static String stateStreamsClosed = "streamsclosed";
    private static String stateClosed = "closed";
    /**
     * The targets are the same strings as the running and closed states, so runStateMachine's
     * targetState.equals(interfaceState) test means the interface has arrived where it was asked
     * to be.
     */
    private static String targetStateOpen = CBusBaseNetwork.stateRunning;
    private static String targetStateClosed = CBusBaseNetwork.stateClosed;

    /** Fast I/O and synchronization */
    public CBusSender queues;
    /**
     * Receiver built by startThreads on pciInput; its command queue is shared with the sender.
     * stopThreads sets it to null, and sendCommand checks for that before dispatching.
     */
    public CBusReceiver reader;
    /**
     * Serial helper created in the constructor; processResponse calls its recordReceive for every
     * reply that gets past the ignored prefixes.
     */
    public CBusSerialHandler helper;
    public CommandMonitor commandMonitor = null;
    private NetworkErrorTracker tagHelper;
    /**
     * Queue sweeper over the sender and receiver, created in startThreads only when
     * use-queue-sweeper is yes, and stopped first in stopThreads.
     */
    private CommandQueueSweeper watchdog;
    private Thread discoverThread;
    /**
     * Queue of operation codes added when an open attempt fails; getDeferredOperationCount takes
     * entries back out of it.
     */
    private BoundedIntQueue deferredOps;
    private Thread auxThread;
    private AccessToken networkCommand;
    private String lastStatus;
    /**
     * The thread that owns the state machine. runStateMachine keeps looping only while the current
     * thread is this one, so setting it to null or to another thread ends the old loop after its
     * current step.
     */
    private Thread netMachineThread = null;
    private static int syncCount;
    private static boolean auxRunning;
    /**
     * Set by detectPci when the first address query answers and by setBusy; sendCommand uses it,
     * with the command's await-confirm flag, to pick the path that waits for a confirmation.
     */
    public boolean busy = false;

    // Progress reporting for open and close operations
    private Vector<String> pendingMessages = new Vector<>();
    /**
     * True only during a listener-driven open or close; while false, addMessage drops lines and
     * setFailure records nothing.
     */
    private boolean collectingMessages = false;
    /**
     * Failure signal from the state machine to a waiting openNetwork or closeNetwork, with
     * failureReason as its text; the waiting method clears it before throwing.
     */
    private boolean operationFailed = false;
    private String failureReason = null;
    /**
     * Set by tryBeginOperation and cleared by endOperation, both under operationLock, so only one
     * listener-driven open or close runs at a time; a second one is refused with
     * CBusNetworkOperationInProgressException.
     */
    private boolean operationInProgress = false;
    private Object operationLock = new Object();

    public CBusNetworkUnraveller unraveller = null;
    /**
     * One of the state strings above, changed through setInterfaceState so each change is logged;
     * the waiting loops in openNetwork and closeNetwork read it without a lock.
     */
    public String interfaceState = CBusBaseNetwork.stateClosed;
    public String networkNumber;
    /**
     * Unit address of the PCI, -1 until detectPci learns it. While negative, forwardToUnit,
     * detectWireless, onPowerUp and checkPciChange return early and getLocalAddress falls back to
     * the active bridge.
     */
    private int pciAddress = -1;
    /**
     * Where the state machine is heading; processStateMachine moves interfaceState toward it one
     * state per turn.
     */
    public String targetState = CBusBaseNetwork.targetStateClosed;
    /**
     * With reopenTime, a scheduled reopen: when the interface reaches closed with this set, the
     * target flips back to open and each step sleeps until reopenTime has passed.
     */
    private boolean reopenPending = false;
    private long reopenTime = 0L;
    /**
     * Set by enableFastStart before the port opens and cleared by clearConnected; isConnected
     * reports it.
     */
    public boolean connected = false;
    private int startupDelay = 0;
    private boolean smartEnabled;
    /**
     * Full sync period in seconds, from sync-time; loadConfiguration caps the PCI poll interval at
     * half of it, in milliseconds.
     */
    public int syncTime = 300;
    /** Time to wait for responses */
    public int responseDelay = 3000;
    /**
     * Retry count for commands. checkUnravel overrides it for the duration of a check and restores
     * it, and setRetries returns the previous value so callers can do the same.
     */
    public int retries = 2;
    /**
     * Delay handed to the sender when threads start, so a new value takes effect only at the next
     * startThreads.
     */
    private int txDelay = 250;
    /**
     * Application number used for AllOn, AllOff, AllRamp, the Groups property and the '~' address
     * token; read from cbus-application in the configuration.
     */
    public int defaultApplication = 56;
    public boolean reportNewObjects = true;
    /**
     * Read from the configuration. localFlowControl is also forced off when the subclass reports
     * no support, and onSerialChar acts on transmit on/off characters only when it is true.
     */
    public boolean pciFlowControl = false;
    public boolean localFlowControl = false;
    private int retryLimit;
    public boolean speedWrite = false;
    public boolean autoSync = true;
    /**
     * If true, NG units answer a read from the values they cached before, where they hold them
     * (they cache what they read either way); nothing sets it.
     */
    public boolean useNetworkRead = false;
    /** Set when a local interface unit starts sending its set-up, before the writes, which may fail. */
    public boolean pciInitialised = false;
    /**
     * When false, scheduleReopen outside a listener-driven operation and deferOpen do nothing, and
     * startDiscovery starts no thread.
     */
    private boolean autoReopen = false;
    /**
     * Milliseconds to wait before a scheduled reopen; also used for the next-sync date shown after
     * a poll failure.
     */
    private int reopenDelay = 15000;
    /**
     * Count of replies matched by the header-prefix test in processResponse, which logs them as
     * orphaned.
     */
    public int orphanedReplies = 0;
    /**
     * Failure count at which recordCommandFailure changes the network state.
     */
    private int commandsFailedLimit = 3;
    /**
     * A command must have reached this many retries before checkPciBeforeRetry sends its address
     * query; zero turns the check off.
     */
    private int pciCheckRetries = 2;
    /**
     * When true, each opening step calls enableFastStart; disable clears it.
     */
    private boolean allowFastStart = false;
    /** If true, CBus PCI appears fast enough to allow fast sync */
    public boolean syncFastPci = false;
    private boolean useQueueSweeper = false;
    /**
     * When true, processDecodedResponse passes each handled reply on to every bridge handler on
     * the network, once per command.
     */
    private boolean applicationConnect = false;
    /**
     * Passed to the discoverer in scanUnits; loadConfiguration keeps it in the range 1 to 5.
     */
    private int simultaneousIdentifies = 5;
    /**
     * Poll limits in seconds; pciPollInterval holds milliseconds, so each is multiplied by 1000
     * where compared.
     */
    private static int minPollIntervalSeconds = 6;
    private static int defaultPollIntervalSeconds = 60;
    /** PCI polling interval in milliseconds (0 = none) */
    private int pciPollInterval = CBusBaseNetwork.defaultPollIntervalSeconds * 1000;

    // Sync levels
    private static int noSyncLevel = 0;
    /**
     * Sync levels: identifyLevel (9) is what identifyUnitDefault syncs a new unit to; the
     * per-parameter levels below are read from the global settings in loadConfiguration.
     */
    public static int defaultSyncLevel = 5;
    public static int extendedSyncLevel = 7;
    private static int identifyLevel = 9;
    /**
     * Package-private levels read through getters; loadConfiguration overwrites each, falling back
     * to 5 on a bad value.
     */
    int syncProjectLevel = CBusBaseNetwork.defaultSyncLevel;
    int syncAreaLevel = CBusBaseNetwork.defaultSyncLevel;
    int syncPatchLevel = CBusBaseNetwork.defaultSyncLevel;
    public int syncCurrentSenseLevel = CBusBaseNetwork.defaultSyncLevel;
    public int syncUnitSummaryLevel = CBusBaseNetwork.defaultSyncLevel;
    public int syncPhysicalOutputLevel = CBusBaseNetwork.defaultSyncLevel;
    int syncTargetLevel = CBusBaseNetwork.defaultSyncLevel;

    /** Network status */
    public String interfaceType;
    public String interfaceAddress;
    public String options;
    public long timestamp;
    private long lastSyncTime;
    public boolean syncRequested;
    /**
     * Per-address presence and state model; groups[i].hasState() means a unit was seen at address
     * i, whether or not units[i] holds an object. Unit observers register on it directly.
     */
    public GroupStateModel unitStates = new GroupStateModel();

    // Unit status categories
    private static final int unitStatusCount = 5;
    private static final int statusNew = 0;
    private static final int statusOnline = 1;
    private static final int statusMissing = 2;
    private static final int statusError = 3;
    private static final int statusDuplicate = 4;
    private static final String[] unitStatusNames = {"DBUnitAddressesNew", "DBUnitAddressesOnline",
            "DBUnitAddressesMissing", "DBUnitAddressesError", "DBUnitAddressesDuplicate"};
    /**
     * Last logged address list per category. updateUnitStatuses logs only when a list differs, and
     * setInterfaceState clears all five to null on reaching closed so the next poll logs them
     * afresh.
     */
    private String[] unitStatusValues = new String[5];
    /**
     * Cleared by disable and set by setOpenAllowed; isOpenAllowed reports it.
     */
    public boolean openAllowed = true;
    private long lastStatusUpdate;
    private static int errorLevel6 = -6;
    private static int errorLevel5 = -5;
    private static int errorLevel4 = -4;
    private static int errorLevel3 = -3;
    private static int errorLevel2 = -2;
    private static int errorLevel1 = -1;
    private static int errorLevelNone = 0;
    /** Number of units identified */
    public int onlineUnitCount = 0;
    private boolean pendingCheck = false;
    /**
     * Sync phase text, compared case-insensitively by setSyncState; while it equals 'syncing',
     * runStateMachine skips PCI polls.
     */
    public String syncState = "idle";
    public String syncSubState = "idle";
    private long syncStartTime;
    private long syncEndTime;
    private long syncElapsed;
    /**
     * Counters by name; sendCommand bumps 'SendCommand' for each command that passes its state
     * check.
     */
    public CounterMap commandStats = new CounterMap();

    /** Debug and monitoring hooks */
    public boolean commsDebug = false;
    public PrintWriter commDebugWriter;
    private boolean disabled = false;
    /**
     * Set by detectWireless; switches pollConnection, sendCommandAt and checkUnravel to their
     * wireless branches.
     */
    public boolean wirelessInterface = false;
    /**
     * Observers of open/close completion, notified with this network, and of unit changes,
     * notified with the unit address as an Integer.
     */
    private NetworkObserver interfaceObservers = new NetworkObserver(this, (byte) 0);
    private NetworkObserver statusObservers = new NetworkObserver(this, (byte) 0);
    /** Last PCI poll time */
    private long lastPollTime = 0L;
    /**
     * Token for the periodic poll, created on first use and then reused.
     */
    private AccessToken pollingCommand = null;
    /**
     * Set by requestReconnect; runStateMachine runs checkPciChange on its first idle turn after
     * reconnectTime.
     */
    public boolean reconnectPending = false;
    public long reconnectTime = 0L;
    /**
     * Held by processStateMachine for each state step; no other code here takes it.
     */
    private Object queueLock = new Object();
    /**
     * Guard for sync-like operations. As the callers here read it, lock returns null when the
     * caller now holds it and non-null when another owner does.
     */
    public CopyableTreeBase syncHolder = new CopyableTreeBase();
    /**
     * Active bridge found by the last collectBridges or collectRemoteBridges scan, null if none.
     */
    public NetworkHandler masterBridge = null;
    /**
     * Addresses findFreeAddress must not hand out; this class only ever sets entries to false.
     */
    private boolean[] unitReserved = new boolean[CBusBaseNetwork.maxUnits];

    // Exposed properties and methods
    public StringParameter applicationsProperty = new StringParameter("Applications",
            "List of applications on this network", 2, 8, new NetworkValueBinding(this), "");
    public StringParameter typeProperty;
    public StringParameter nameProperty;
    public StringParameter interfaceProperty;
    public StringParameter interfaceAddressProperty;
    public StringParameter interfaceStateProperty;
    public StringParameter targetInterfaceStateProperty;
    public StringParameter optionsProperty;
    public StringParameter unitsProperty;
    public StringParameter groupsProperty;
    public StringParameter txQueueProperty;
    public StringParameter rxQueueProperty;
    public StringParameter statsProperty;
    public IntParameter freeUnitProperty;
    public IntParameter freeApplicationProperty;
    public IntParameter syncTimeProperty;
    public IntParameter retriesProperty;
    public IntParameter responseDelayProperty;
    public IntParameter lspProperty;
    public IntParameter defaultApplicationProperty;
    public BooleanParameter txEnableProperty;
    public BooleanParameter quickDetectProperty;
    private BooleanParameter autoUpdateProperty;
    public BooleanParameter fastResponseProperty;
    private BooleanParameter shortSyncProperty;
    private BooleanParameter autoUnravelProperty;
    public BooleanParameter autoSyncProperty;
    public StringParameter networkTypeProperty;
    public StringParameter unitsNewProperty;
    public StringParameter unitsOnlineProperty;
    public StringParameter unitsMissingProperty;
    public StringParameter unitsErrorProperty;
    public StringParameter unitsDuplicateProperty;
    /**
     * Exposed methods, each bound to a command object holding this network and registered in the
     * constructor.
     */
    private ExposedMethod syncAction;
    private ExposedMethod openAction;
    private ExposedMethod closeAction;
    private ExposedMethod allOnAction;
    private ExposedMethod allOffAction;
    private ExposedMethod allRampAction;
    private ExposedMethod unravelAction;
    public StringParameter syncStateProperty;
    public StringParameter syncSubStateProperty;
    public StringParameter xStateProperty;
    public DateParameter nextSyncTimeProperty;

    // Command failure tracking
    private int commandFailCount;
    private int commandFailUnit;

    private void addInterfaceObserver(Observer obs) {
        interfaceObservers.addObserver(obs);
    }

    private void removeInterfaceObserver(Observer obs) {
        interfaceObservers.deleteObserver(obs);
    }

    /**
     * Marks the observer set changed and notifies it with this network; openNetwork and
     * closeNetwork call it once their operation has finished.
     */
    public void notifyInterfaceObservers() {
        interfaceObservers.setChanged();
        interfaceObservers.notifyObservers(this);
    }

    /**
     * Unit observers attach to unitStates itself, so they hear changes made through that model.
     */
    private void addUnitObserver(Observer obs) {
        unitStates.addObserver(obs);
    }

    private void removeUnitObserver(Observer obs) {
        unitStates.deleteObserver(obs);
    }

    private void addStatusObserver(Observer obs) {
        statusObservers.addObserver(obs);
    }

    private void removeStatusObserver(Observer obs) {
        statusObservers.deleteObserver(obs);
    }

    /**
     * Marks the status observer set changed and passes the unit address boxed as an Integer;
     * called after most changes to a unit slot or its state.
     */
    private void notifyStatusObservers(int unit) {
        statusObservers.setChanged();
        statusObservers.notifyObservers(Integer.valueOf(unit));
    }

    /**
     * Constructor
     */
    public CBusBaseNetwork(Project proj, String type, String address, String number, String options) {
        // Add the network properties as part of setup
        properties.register(applicationsProperty);
        // Every property and method is built and registered before any of the identity fields
        // below are set.
        typeProperty = new StringParameter("Type", "Type of network interface", 2, 8,
                new NetworkCountBinding(this), "");
        properties.register(typeProperty);
        nameProperty = new StringParameter("Name", "Name of this network", 2, 8,
                new NetworkChecksumBinding(this), "");
        properties.register(nameProperty);
        interfaceProperty = new StringParameter("Interface", "Address of the interface for this network", 2, 4,
                new InterfaceChangeAction(this), "");
        properties.register(interfaceProperty);
        interfaceAddressProperty = new StringParameter("InterfaceAddress",
                "Address of the interface for this network", 2, 4, new InterfaceAddressChangeAction(this), "");
        properties.register(interfaceAddressProperty);
        interfaceStateProperty = new StringParameter("InterfaceState", "The current state of this interface", 2, 8,
                new NetworkPortBinding(this), "unknown");
        properties.register(interfaceStateProperty);
        targetInterfaceStateProperty = new StringParameter("TargetInterfaceState",
                "The current state of this interface", 2, 8, new PlainValueBinding(this), "unknown");
        properties.register(targetInterfaceStateProperty);
        optionsProperty = new StringParameter("Options", "The interface options for this interface", 2, 3,
                new TwoWayBinding(this), "");
        properties.register(optionsProperty);
        unitsProperty = new StringParameter("Units", "The list of units that are in this network", 2, 8,
                new NetworkIntervalBinding(this), "");
        properties.register(unitsProperty);
        groupsProperty = new StringParameter("Groups", "The list of groups in the DEFAULT application", 2, 8,
                new NetworkLevelBinding(this), "");
        properties.register(groupsProperty);
        txQueueProperty = new StringParameter("TxQ", "List of the commands in the transmit queue", 5, 8,
                new TxCounterBinding(this), "");
        properties.register(txQueueProperty);
        rxQueueProperty = new StringParameter("RxQ", "List of the commands waiting for responses", 5, 8,
                new RxCounterBinding(this), "");
        properties.register(rxQueueProperty);
        statsProperty = new StringParameter("Stats", "List of statistics for this interface", 2, 8,
                new NetworkKeyValueBinding(this), "");
        properties.register(statsProperty);
        freeUnitProperty = new IntParameter("FreeUnit", "The next free unit address on this network", 2, 8,
                new FreeSlotBinding(this), 0, 0, maxUnits);
        properties.register(freeUnitProperty);
        freeApplicationProperty = new IntParameter("FreeApplication",
                "The next free application address on this network", 2, 8, new FreeIndexBinding(this), 0, 0,
                maxApplications);
        properties.register(freeApplicationProperty);
        syncTimeProperty = new IntParameter("SyncTime", "The time  between full network sync operations", 2, 3,
                new NetworkRouteBinding(this), 300, 0, Integer.MAX_VALUE);
        properties.register(syncTimeProperty);
        retriesProperty = new IntParameter("Retries", "The number of retries made before a command fails", 2, 3,
                new NetworkTimeBinding(this), 2, 0, Integer.MAX_VALUE);
        properties.register(retriesProperty);
        responseDelayProperty = new IntParameter("ResponseDelay", "Time in ms to delay before a command is retried.",
                2, 3, new NetworkSendTimeBinding(this), 3000, 0, Integer.MAX_VALUE);
        properties.register(responseDelayProperty);
        lspProperty = new IntParameter("LSP", "The count of Lost Sync Packets", 2, 8, new NetworkZoneBinding(this), 0,
                0, Integer.MAX_VALUE);
        properties.register(lspProperty);
        defaultApplicationProperty = new IntParameter("DefaultApplication", "The default application for this network",
                2, 3, new NetworkUnitBinding(this), 0, 0, maxApplications - 1);
        properties.register(defaultApplicationProperty);
        txEnableProperty = new BooleanParameter("TxEnable", "True if the transmitter is enabled", 2, 8,
                new TransmitterStateBinding(this), false);
        properties.register(txEnableProperty);
        quickDetectProperty = new BooleanParameter("QuickDetect",
                "If set to yes, perform continuous install MMIs looking for new units.", 2, 3,
                new NetworkRefreshBinding(this), false);
        properties.register(quickDetectProperty);
        autoUpdateProperty = new BooleanParameter("AutoUpdate",
                "If set to yes, automatically update the tag database for a new unit.", 5, 5,
                new NoopBinding(this), false);
        properties.register(autoUpdateProperty);
        fastResponseProperty = new BooleanParameter("FastResponse",
                "If set to yes, retries and timeouts are shortened to give quick responses.", 5, 5,
                new TransmitterModeBinding(this), false);
        properties.register(fastResponseProperty);
        shortSyncProperty = new BooleanParameter("ShortSync",
                "If set to yes, perform only sync to type-version-serial.", 2, 3, new EmptyBinding(this), false);
        properties.register(shortSyncProperty);
        autoUnravelProperty = new BooleanParameter("AutoUnravel",
                "If set to yes, will perform automatic unravels when errors are detected in sync operations.", 5, 5,
                new PlaceholderBinding(this), false);
        properties.register(autoUnravelProperty);
        autoSyncProperty = new BooleanParameter("AutoSync",
                "If set to yes, will perform automatic network synchronisations.", 5, 5,
                new NetworkPowerBinding(this), true);
        properties.register(autoSyncProperty);
        networkTypeProperty = new StringParameter("NetworkType", "Type of C-Bus Network", 5, 8,
                new NetworkMediumBinding(this), "");
        properties.register(networkTypeProperty);
        unitsNewProperty = new StringParameter(unitStatusNames[0],
                "List of units on this network but not in database", 2, 8, new NetworkFlagBinding(this), "");
        properties.register(unitsNewProperty);
        unitsOnlineProperty = new StringParameter(unitStatusNames[1],
                "List of units on this network and also in database and not in error", 2, 8,
                new NetworkFlagBinding1(this), "");
        properties.register(unitsOnlineProperty);
        unitsMissingProperty = new StringParameter(unitStatusNames[2],
                "List of units not on this network but in database", 2, 8, new NetworkFlagBinding2(this), "");
        properties.register(unitsMissingProperty);
        unitsErrorProperty = new StringParameter(unitStatusNames[3],
                "List of units on this network and also in database and in error", 2, 8,
                new NetworkFlagBinding3(this), "");
        properties.register(unitsErrorProperty);
        unitsDuplicateProperty = new StringParameter(unitStatusNames[4],
                "List of units on this network and also in database and in duplicates", 2, 8,
                new NetworkFlagBinding4(this), "");
        properties.register(unitsDuplicateProperty);
        syncAction = new ExposedMethod("Sync", "Synchronise this network immediately", 4,
                new StatusCheckCommand(this));
        methods.register(syncAction);
        openAction = new ExposedMethod("Open", "Open this network immediately", 4, new ApplyCommand(this));
        methods.register(openAction);
        closeAction = new ExposedMethod("Close", "Close this network immediately", 4, new CloseNetworkCommand(this));
        methods.register(closeAction);
        allOnAction = new ExposedMethod("AllOn", "Turn on all unprotected groups in the default application", 3,
                new EnableCommand(this));
        methods.register(allOnAction);
        allOffAction = new ExposedMethod("AllOff", "Turn off all unprotected groups in the default application", 3,
                new NetworkMethodInvoker(this));
        methods.register(allOffAction);
        allRampAction = new ExposedMethod("AllRamp", "Ramp all unprotected groups in the default application", 3,
                new DispatchCommand(this));
        methods.register(allRampAction);
        unravelAction = new ExposedMethod("Unravel", "Detect and re-address duplicate units on this network", 5,
                new ForwardCommand(this));
        methods.register(unravelAction);
        syncStateProperty = new StringParameter("SyncState", "Get the sync state for this network", 2, 8,
                new NetworkRevisionBinding(this), "");
        properties.register(syncStateProperty);
        syncSubStateProperty = new StringParameter("SyncSubState", "Get the sync sub-state for this network", 2, 8,
                new NetworkSerialBinding(this), "");
        properties.register(syncSubStateProperty);
        xStateProperty = new StringParameter("XState", "Get the extended state for this network", 2, 8,
                new NetworkIdentityBinding(this), "");
        properties.register(xStateProperty);
        nextSyncTimeProperty = new DateParameter("NextSyncTime", "The next scheduled sync time for this network", 2, 5,
                new NetworkStatusBinding(this));
        properties.register(nextSyncTimeProperty);
        // No failure counted yet; -1 means no unit recorded.
        commandFailCount = 0;
        commandFailUnit = -1;
        this.project = proj;
        // setNetworkNumber also renames the network token if one already exists.
        setNetworkNumber(number);
        interfaceType = type;
        interfaceAddress = address;
        this.options = options;
        // Starting closed also clears the per-category unit status lists.
        setInterfaceState(stateClosed);
        deferredOps = new BoundedIntQueue();
        // The signature is assigned only when a number is given.
        if (number != null) {
            signature.assign(networkNumber, proj, false);
        }
        // Built after the identity fields, so number, type, address and options are already set
        // when this network is handed over.
        helper = new CBusSerialHandler(this);
        tagHelper = new NetworkErrorTracker(this);
    }

    private NetworkErrorTracker getTagHelper() {
        return tagHelper;
    }

    /**
     * Created lazily, named after the network number, and reused; setNetworkNumber renames it in
     * place so holders see the new text.
     */
    public final AccessToken getNetworkCommand() {
        if (networkCommand == null) {
            networkCommand = new AccessToken("Network " + networkNumber);
        }
        return networkCommand;
    }

    /**
     * Read the network parameters from the C-Gate configuration
     */
    public void loadConfiguration() {
        // Each numeric setting is parsed in its own try block, so one bad value is logged and
        // replaced without touching the others. Values come from getConfigValue, which prefers
        // this network's own parameters to the project's.
        try {
            syncTime = Integer.parseInt(getConfigValue("sync-time", "300"));
        } catch (NumberFormatException e) {
            syncTime = 300;
            SysEvent.log(3, 935, signature, "Syntax error: bad sync-time value in C-Gate config");
        }
        try {
            startupDelay = Integer.parseInt(getConfigValue("startup-delay", "0"));
        } catch (NumberFormatException e) {
            startupDelay = 0;
            SysEvent.log(3, 935, signature, "Syntax error: bad startup-delay value in C-Gate config");
        }
        try {
            defaultApplication = Integer.parseInt(getConfigValue("cbus-application", "56"));
        } catch (NumberFormatException e) {
            defaultApplication = 56;
            SysEvent.log(3, 935, signature, "Syntax error: bad application value in C-Gate config");
        }
        try {
            responseDelay = Integer.parseInt(getConfigValue("response-delay", "5500"));
        } catch (NumberFormatException e) {
            responseDelay = 3000;
            SysEvent.log(3, 935, signature, "Syntax error: bad response-delay value in C-Gate config");
        }
        try {
            retries = Integer.parseInt(getConfigValue("network.retries", "2"));
        } catch (NumberFormatException e) {
            retries = 2;
            SysEvent.log(3, 935, signature, "Syntax error: bad network.retries value in C-Gate config");
        }
        try {
            commandsFailedLimit = Integer.parseInt(getConfigValue("network.error.commands-failed", "3"));
        } catch (NumberFormatException e) {
            commandsFailedLimit = 3;
            SysEvent.log(3, 935, signature,
                    "Syntax error: bad network.error.commands-failed value in C-Gate config");
        }
        try {
            pciCheckRetries = Integer.parseInt(getConfigValue("network.retries.pci-check", "1"));
        } catch (NumberFormatException e) {
            pciCheckRetries = 2;
            SysEvent.log(3, 935, signature, "Syntax error: bad network.retries.pci-check value in C-Gate config");
        }
        try {
            txDelay = Integer.parseInt(getConfigValue("cbus-tx-delay", "250"));
        } catch (NumberFormatException e) {
            txDelay = 250;
            SysEvent.log(3, 935, signature, "Syntax error: bad cbus-tx-delay value in C-Gate config");
        }
        // Boolean settings are true only for 'yes' in any case; any other text, including a typo,
        // counts as no.
        reportNewObjects = getConfigValue("report-new-objects", "yes").equalsIgnoreCase("yes");
        autoReopen = getConfigValue("auto-reopen", "yes").equalsIgnoreCase("yes");
        try {
            reopenDelay = Integer.parseInt(getConfigValue("reopen-delay", "15000"));
        } catch (NumberFormatException e) {
            reopenDelay = 15000;
            SysEvent.log(3, 935, signature, "Syntax error: bad reopen-delay value in C-Gate config");
        }
        speedWrite = getConfigValue("speed-write", "no").equalsIgnoreCase("yes");
        pciFlowControl = getConfigValue("pci-flow-control", "yes").equalsIgnoreCase("yes");
        // Local flow control needs both subclass support and the setting; the support check runs
        // first.
        localFlowControl = supportsLocalFlowControl()
                && getConfigValue("local-flow-control", "no").equalsIgnoreCase("yes");
        syncFastPci = getConfigValue("sync-fast-pci", "yes").equalsIgnoreCase("yes");
        commsDebug = getConfigValue("comms-debug", "no").equalsIgnoreCase("yes");
        // Each call opens a new writer and truncates the file, and loadConfiguration runs at
        // thread start and at every opening step. A failure to create the file is logged and
        // leaves commDebugWriter as it was.
        if (commsDebug) {
            try {
                commDebugWriter = new PrintWriter(new FileWriter("comm-debug-" + networkNumber, false));
            } catch (IOException e) {
                SysEvent.log(3, 935, signature,
                        "comms-debug is set to yes but failed to create the comm-debug file: "
                                + e.getLocalizedMessage());
            }
        }
        useQueueSweeper = getConfigValue("use-queue-sweeper", "yes").equalsIgnoreCase("yes");
        allowFastStart = getConfigValue("allow-fast-start", "yes").equalsIgnoreCase("yes");
        applicationConnect = getConfigValue("network.application-connect", "yes").equalsIgnoreCase("yes");
        try {
            simultaneousIdentifies = Integer.parseInt(getConfigValue("network.simultaneous-identifies", "5"));
        } catch (NumberFormatException e) {
            simultaneousIdentifies = 5;
            SysEvent.log(3, 935, signature,
                    "Syntax error: bad network.simultaneous-identifies value in C-Gate config, will use 5");
        }
        // Out-of-range counts, including zero and negatives, are replaced with 5 and logged.
        if (simultaneousIdentifies <= 0 || simultaneousIdentifies > 5) {
            simultaneousIdentifies = 5;
            SysEvent.log(3, 935, signature,
                    "Syntax error: network.simultaneous-identifies value out of range in C-Gate config, will use 5");
        }
        try {
            // The setting is in seconds and stored in milliseconds, so 30 becomes 30000.
            pciPollInterval = Integer.parseInt(getConfigValue("network.pci.poll-interval",
                    Integer.toString(defaultPollIntervalSeconds))) * 1000;
        } catch (NumberFormatException e) {
            pciPollInterval = defaultPollIntervalSeconds * 1000;
            SysEvent.log(3, 935, signature,
                    "Syntax error: bad network.pci.poll-interval value in C-Gate config, will use 60");
        }
        // Upper bound is half the sync period: with sync-time 300 the limit is 150000 ms, so a
        // setting of 200 s is replaced by the 60 s default.
        if (pciPollInterval > syncTime * 1000 / 2) {
            pciPollInterval = defaultPollIntervalSeconds * 1000;
            SysEvent.log(3, 935, signature,
                    "Syntax error: network.pci.poll-interval value out of range in C-Gate config, will use "
                            + defaultPollIntervalSeconds);
        }
        // Zero means no polling and skips the lower bound; any other value under 6 s, for example
        // 3 s, is raised to 6000 ms.
        if (pciPollInterval < minPollIntervalSeconds * 1000 && pciPollInterval != 0) {
            pciPollInterval = minPollIntervalSeconds * 1000;
            SysEvent.log(3, 935, signature,
                    "Syntax error: network.pci.poll-interval value out of range in C-Gate config, will use "
                            + minPollIntervalSeconds);
        }
        try {
            // Sync levels come from the global settings (ConfigUtil), not from this network's getConfigValue.
            syncProjectLevel = Integer.parseInt(ConfigUtil.getConfigValue("sync.unit-parameter.project", "5"));
        } catch (NumberFormatException e) {
            syncProjectLevel = 5;
            SysEvent.log(3, 935, signature,
                    "Syntax error: bad sync.unit-parameter.project value in C-Gate config, will use 5");
        }
        try {
            syncAreaLevel = Integer.parseInt(ConfigUtil.getConfigValue("sync.unit-parameter.areaaddress", "5"));
        } catch (NumberFormatException e) {
            syncAreaLevel = 5;
            SysEvent.log(3, 935, signature,
                    "Syntax error: bad sync.unit-parameter.areaaddress value in C-Gate config, will use 5");
        }
        try {
            syncPatchLevel = Integer.parseInt(ConfigUtil.getConfigValue("sync.unit-parameter.patchversion", "5"));
        } catch (NumberFormatException e) {
            syncPatchLevel = 5;
            SysEvent.log(3, 935, signature,
                    "Syntax error: bad sync.unit-parameter.patchversion value in C-Gate config, will use 5");
        }
        try {
            syncCurrentSenseLevel = Integer.parseInt(
                    ConfigUtil.getConfigValue("sync.unit-parameter.currentsenselevels", "5"));
        } catch (NumberFormatException e) {
            syncCurrentSenseLevel = 5;
            SysEvent.log(3, 935, signature,
                    "Syntax error: bad sync.unit-parameter.currentsenselevels value in C-Gate config, will use 5");
        }
        try {
            syncUnitSummaryLevel = Integer.parseInt(ConfigUtil.getConfigValue("sync.unit-parameter.unitsummary", "5"));
        } catch (NumberFormatException e) {
            syncUnitSummaryLevel = 5;
            SysEvent.log(3, 935, signature,
                    "Syntax error: bad sync.unit-parameter.unitsummary value in C-Gate config, will use 5");
        }
        try {
            syncPhysicalOutputLevel = Integer.parseInt(
                    ConfigUtil.getConfigValue("sync.unit-parameter.physicaloutputlevels", "5"));
        } catch (NumberFormatException e) {
            syncPhysicalOutputLevel = 5;
            SysEvent.log(3, 935, signature,
                    "Syntax error: bad sync.unit-parameter.physicaloutputlevels value in C-Gate config, will use 5");
        }
        try {
            syncTargetLevel = Integer.parseInt(ConfigUtil.getConfigValue("sync.unit-parameter.targetlevels", "5"));
        } catch (NumberFormatException e) {
            syncTargetLevel = 5;
            SysEvent.log(3, 935, signature,
                    "Syntax error: bad sync.unit-parameter.targetlevels value in C-Gate config, will use 5");
        }
        // One debug line records the effective values after all fallbacks and clamps.
        String summary = "Network parameters:" + " sync-time=" + syncTime + ", startup-delay=" + startupDelay
                + ", cbus-application=" + defaultApplication + ", response-delay=" + responseDelay
                + ", network.retries=" + retries + ", network.error.commands-failed=" + commandsFailedLimit
                + ", network.retries.pci-check=" + pciCheckRetries + ", cbus-tx-delay=" + txDelay
                + ", report-new-objects=" + reportNewObjects + ", auto-reopen=" + autoReopen
                + ", reopen-delay=" + reopenDelay + ", speed-write=" + speedWrite
                + ", pci-flow-control=" + pciFlowControl + ", local-flow-control=" + localFlowControl
                + ", sync-fast-pci=" + syncFastPci + ", comms-debug=" + commsDebug
                + ", use-queue-sweeper=" + useQueueSweeper + ", allow-fast-start=" + allowFastStart
                + ", network.application-connect=" + applicationConnect
                + ", network.simultaneous-identifies=" + simultaneousIdentifies
                + ", network.pci.poll-interval=" + pciPollInterval;
        SysEvent.log(SysEvent.debugLevel, 758, signature, summary);
    }

    /**
     * True for any interface not marked wireless by detectWireless, including before detection has
     * run.
     */
    public final boolean isWiredInterface() {
        if (!wirelessInterface) {
            return true;
        }
        return false;
    }

    /**
     * Read from the configuration on every call, defaulting to yes.
     */
    public final boolean isReaddressBridgeEnabled() {
        return getConfigValue("unravel.readdress-bridge", "yes").equalsIgnoreCase("yes");
    }

    public final int getSyncProjectLevel() {
        return syncProjectLevel;
    }

    public final int getSyncAreaLevel() {
        return syncAreaLevel;
    }

    public final int getSyncPatchLevel() {
        return syncPatchLevel;
    }

    public final int getSyncCurrentSenseLevel() {
        return syncCurrentSenseLevel;
    }

    public final int getSyncUnitSummaryLevel() {
        return syncUnitSummaryLevel;
    }

    public final int getSyncPhysicalOutputLevel() {
        return syncPhysicalOutputLevel;
    }

    public final int getSyncTargetLevel() {
        return syncTargetLevel;
    }

    final boolean isCommsDebug() {
        return commsDebug;
    }

    public final boolean isReportNewObjects() {
        return reportNewObjects;
    }

    public final boolean isLocalFlowControl() {
        return localFlowControl;
    }

    final boolean isSyncFastPci() {
        return syncFastPci;
    }

    final PrintWriter getCommDebugWriter() {
        return commDebugWriter;
    }

    final int getResponseDelay() {
        return responseDelay;
    }

    private synchronized void incrementSyncCount() {
        syncCount++;
    }

    /**
     * Open the network, reporting progress to the listener if one is given
     */
    public void openNetwork(ResponseListener listener) throws CBusNetworkException {
        // With a listener the call claims the single operation slot, resets the message buffer and
        // later blocks until the interface is running or a failure is reported; without one it
        // only sets the target, starts the thread if needed and returns.
        if (listener != null) {
            if (!tryBeginOperation()) {
                throw new CBusNetworkOperationInProgressException("Another operation in progress");
            }
            synchronized (pendingMessages) {
                pendingMessages.removeAllElements();
                collectingMessages = true;
                operationFailed = false;
            }
        }
        // resetToClosed clears reopenPending before the target is set to open; reopenTime is left
        // as it was, and processStateMachine still waits for it to pass.
        resetToClosed();
        targetState = targetStateOpen;
        // A thread is started only if none is running; an existing one notices the new target on
        // its next turn, since it only sleeps while target and state agree.
        if (netMachineThread == null) {
            netMachineThread = new Thread(this, "CBusNetwork.netMachine");
            netMachineThread.start();
        }
        if (listener != null) {
            // Every 100 ms, pending progress lines are forwarded to the listener; the loop ends
            // when the interface reaches running or the state machine reports a failure, with no
            // time limit.
            do {
                try {
                    Thread.sleep(100L);
                } catch (InterruptedException e) {
                }
                synchronized (pendingMessages) {
                    while (!pendingMessages.isEmpty()) {
                        listener.setLabel(pendingMessages.remove(0));
                    }
                }
            } while (!interfaceState.equals(stateRunning) && !operationFailed);
        }
        // On failure the buffer and flag are cleared and the slot released before throwing with
        // the recorded reason; observers are not notified on this path.
        if (operationFailed) {
            collectingMessages = false;
            pendingMessages.removeAllElements();
            operationFailed = false;
            endOperation();
            throw new CBusNetworkException("Open failed: " + failureReason);
        }
        // Success: message collection stops, the operation slot is released and interface
        // observers are told.
        collectingMessages = false;
        endOperation();
        notifyInterfaceObservers();
    }

    /**
     * Test-and-set under operationLock, so two concurrent callers cannot both begin an operation.
     */
    private boolean tryBeginOperation() {
        synchronized (operationLock) {
            if (!operationInProgress) {
                operationInProgress = true;
                return true;
            }
            return false;
        }
    }

    private void endOperation() {
        synchronized (operationLock) {
            operationInProgress = false;
        }
    }

    @Override
    public void run() {
        loadConfiguration();
        runStateMachine();
    }

    private void markPollTime() {
        lastPollTime = System.currentTimeMillis();
    }

    /**
     * Network thread loop: waits while the interface is in its target state,
     * otherwise steps the open/close state machine
     */
    private void runStateMachine() {
        // The loop runs until netMachineThread stops pointing at this thread; processStateMachine
        // nulls it when a close completes with no reopen pending, and closeNetwork nulls it after
        // waiting.
        Thread thread = Thread.currentThread();
        while (thread == netMachineThread) {
            // At the target, each turn sleeps 500 ms and then handles a due reconnect check and a
            // due PCI poll; otherwise one state step is taken.
            if (targetState.equals(interfaceState)) {
                try {
                    // closeNetwork interrupts this thread to cut this sleep short; the exception
                    // is swallowed below and the loop simply re-reads the target.
                    Thread.sleep(500L);
                    if (reconnectPending && System.currentTimeMillis() > reconnectTime) {
                        reconnectPending = false;
                        checkPciChange(getNetworkCommand());
                    }
                    // Polling needs a non-zero interval, the running state and no sync in
                    // progress. With 60000 ms and a poll at time t, the next runs on the first 500
                    // ms turn after t + 60000.
                    if (pciPollInterval != 0 && interfaceState.equals(stateRunning)) {
                        long now;
                        if (!syncState.equals("syncing")
                                && (now = System.currentTimeMillis()) - lastPollTime > pciPollInterval) {
                            pollPci();
                            // lastPollTime takes the time read before the poll, so the interval is
                            // measured from poll start; a failed poll has already switched the
                            // state to closing by then.
                            lastPollTime = now;
                        }
                    }
                } catch (InterruptedException e) {
                }
                continue;
            }
            processStateMachine();
        }
    }

    /**
     * Runs pollConnection with a reusable token. On failure it schedules a reopen and moves to
     * closing, which the next state-machine turn acts on; on success it refreshes and logs the
     * unit status lists.
     */
    private void pollPci() {
        SysEvent.log(SysEvent.debugLevel, SysEvent.debugCode, signature,
                "Polling PCI, state=" + state + ", syncState=" + syncState);
        addMessage("polling PCI, state=" + state + ", syncState=" + syncState);
        if (pollingCommand == null) {
            pollingCommand = new AccessToken("Network " + networkNumber + " polling connection check");
        }
        if (!pollConnection(pollingCommand)) {
            setFailure("PCI polling failed");
            // scheduleReopen runs before the state change, so with auto-reopen the target is
            // already closed when closing is set and the close path takes over.
            scheduleReopen(reopenDelay);
            setInterfaceState(stateClosing);
            // The network state moves to 4 and the next-sync date shows when the reopen is due.
            changeState(4, "PCI polling failed");
            Date date = new Date();
            setNextSyncDate(new Date(date.getTime() + reopenDelay));
            return;
        }
        updateUnitStatuses();
    }

    private void setTargetState(String state) {
        this.targetState = state;
    }

    /**
     * One step of the interface open/close state machine
     */
    private void processStateMachine() {
        // Each step holds queueLock; a step that blocks, such as opening with its PCI commands,
        // holds it throughout.
        synchronized (queueLock) {
            if (targetState.equals(targetStateOpen)) {
                // While a reopen time lies ahead, each step sleeps 1 s and returns without
                // changing anything, whether or not reopenPending is set.
                if (System.currentTimeMillis() < reopenTime) {
                    try {
                        Thread.sleep(1000L);
                    } catch (InterruptedException e) {
                    }
                    return;
                }
                // From closed the first step only moves to opening; the whole open sequence runs
                // on the next step.
                if (interfaceState.equals(stateClosed)) {
                    setInterfaceState(stateOpening);
                    changeState(1, "Interface Opening");
                    addMessage("initializing");
                } else if (interfaceState.equals(stateOpening)) {
                    // Opening sequence: reload configuration, optional fast start, open streams,
                    // start threads, reset the PCI, check the connection and relink bridges. A
                    // failure at any stage records a reason, schedules a reopen and moves to
                    // closing so the close steps tidy up.
                    loadConfiguration();
                    addMessage("opening port");
                    enableFastStart();
                    try {
                        openStreams();
                    } catch (CBusNetworkNoPortException e) {
                        // Each stream-opening failure is handled the same way: log with the
                        // interface address, queue deferred operations 841 and 820, record a
                        // reason, schedule a reopen and go to closing; only the log and reason
                        // text differ.
                        SysEvent.log(1, 911, signature, "C-Bus interface (no such port):" + interfaceAddress);
                        addDeferredOperation(841);
                        addDeferredOperation(820);
                        setFailure("no such port");
                        scheduleReopen(reopenDelay);
                        setInterfaceState(stateClosing);
                        return;
                    } catch (CBusNetworkPortInUseException e) {
                        SysEvent.log(1, 911, signature, "C-Bus interface (port in use):" + interfaceAddress);
                        addDeferredOperation(841);
                        addDeferredOperation(820);
                        setFailure("port in use");
                        scheduleReopen(reopenDelay);
                        setInterfaceState(stateClosing);
                        return;
                    } catch (CBusNetworkPortFailureException e) {
                        SysEvent.log(1, 911, signature,
                                "C-Bus interface (port failure (" + e.getMessage() + ")):" + interfaceAddress);
                        addDeferredOperation(841);
                        addDeferredOperation(820);
                        setFailure("failure opening port");
                        scheduleReopen(reopenDelay);
                        setInterfaceState(stateClosing);
                        return;
                    } catch (CBusNetworkStreamFailureException e) {
                        SysEvent.log(1, 911, signature,
                                "C-Bus interface (Stream failure):" + interfaceAddress + " " + e.getMessage());
                        addDeferredOperation(841);
                        addDeferredOperation(820);
                        setFailure("error opening streams (" + e.getMessage() + ")");
                        scheduleReopen(reopenDelay);
                        setInterfaceState(stateClosing);
                        return;
                    } catch (CBusNetworkException e) {
                        SysEvent.log(1, 911, signature, "C-Bus interface:" + interfaceAddress);
                        addDeferredOperation(841);
                        addDeferredOperation(820);
                        setFailure("general error (" + e.getMessage() + ")");
                        scheduleReopen(reopenDelay);
                        setInterfaceState(stateClosing);
                        return;
                    }
                    try {
                        if (false) {
                            throw (CBusNetworkException) null;
                        }
                        addMessage("starting network threads");
                        // Threads must start before detectPci, because sendCommand only queues
                        // commands once queues has been created.
                        startThreads();
                    } catch (CBusNetworkException e) {
                        setFailure("unable to start network");
                        scheduleReopen(reopenDelay);
                        setInterfaceState(stateClosing);
                        return;
                    }
                    try {
                        addMessage("pci reset");
                        // detectPci learns the PCI address; its failure ends this attempt with the
                        // normal reopen delay.
                        detectPci(new AccessToken("Network " + networkNumber + " pci reset"));
                    } catch (CBusNetworkException e) {
                        setFailure("pci reset failed: " + e.getMessage());
                        scheduleReopen(reopenDelay);
                        setInterfaceState(stateClosing);
                        return;
                    }
                    try {
                        addMessage("checking connection");
                        // A far-side bridge problem only adds a warning and the open continues;
                        // any other connection failure retries after 2000 ms instead of
                        // reopenDelay.
                        checkConnection(new AccessToken("Network " + networkNumber + " connection check"));
                    } catch (CBusNetworkBridgeFarSideException e) {
                        addMessage("Warning: " + e.getMessage());
                    } catch (CBusNetworkException e) {
                        setFailure(e.getMessage());
                        scheduleReopen(2000);
                        setInterfaceState(stateClosing);
                        return;
                    }
                    try {
                        if (false) {
                            throw (CBusNetworkException) null;
                        }
                        addMessage("relinking to bridged networks");
                        // Relinking problems are warnings; the open still completes.
                        relinkBridges(true, null, "");
                    } catch (CBusNetworkException e) {
                        addMessage("Warning: " + e.getMessage());
                    }
                    addMessage("open complete");
                    // Reaching running clears reopenPending and restarts the poll clock, so the
                    // first poll comes a full interval later.
                    setInterfaceState(stateRunning);
                    changeState(1, "Interface Opened");
                    reopenPending = false;
                    lastPollTime = System.currentTimeMillis();
                } else if (interfaceState.equals(stateClosing)) {
                    // If a close was under way but the target is open again, the interface is
                    // marked running straight away without reopening anything.
                    setInterfaceState(stateRunning);
                } else if (interfaceState.equals(stateStreamsClosed)) {
                    // After streams closed, an open target sends the interface back through
                    // opening to reopen everything.
                    setInterfaceState(stateOpening);
                } else if (!interfaceState.equals(stateRunning)) {
                    SysEvent.log(1, 911, signature, "C-Bus interface in unknown interfaceState: " + interfaceState);
                }
            } else if (targetState.equals(targetStateClosed)) {
                if (interfaceState.equals(stateClosed)) {
                    // From closed or opening there is nothing to tear down. A pending reopen turns
                    // the target back to open; otherwise nulling netMachineThread ends the loop in
                    // runStateMachine.
                    if (reopenPending) {
                        targetState = targetStateOpen;
                    } else {
                        netMachineThread = null;
                    }
                    setInterfaceState(stateClosed);
                    changeState(1, "Interface Closed");
                } else if (interfaceState.equals(stateOpening)) {
                    if (reopenPending) {
                        targetState = targetStateOpen;
                    } else {
                        netMachineThread = null;
                    }
                    setInterfaceState(stateClosed);
                    changeState(1, "Interface Closed");
                } else if (interfaceState.equals(stateClosing)) {
                    // Units are closed and threads stopped before the streams. If any of that
                    // throws, threads and streams are shut once more without the unit step, and
                    // only a second failure is recorded.
                    addMessage("stopping threads");
                    try {
                        closeNetworkUnits();
                        stopThreads();
                        addMessage("threads stopped");
                        addMessage("closing streams");
                        closeStreams();
                    } catch (Exception e) {
                        try {
                            stopThreads();
                            addMessage("threads stopped");
                            addMessage("closing streams");
                            closeStreams();
                        } catch (Exception e1) {
                            setFailure("close failed: " + e1.getMessage());
                        }
                    }
                    // The state moves to streamsclosed even after a failure, so the close always
                    // advances.
                    setInterfaceState(stateStreamsClosed);
                } else if (interfaceState.equals(stateStreamsClosed)) {
                    // Final close step: mark closed, then either resume opening for a pending
                    // reopen or let the thread end.
                    setInterfaceState(stateClosed);
                    changeState(1, "Interface Closed");
                    if (reopenPending) {
                        targetState = targetStateOpen;
                    } else {
                        netMachineThread = null;
                    }
                } else if (interfaceState.equals(stateRunning)) {
                    // A running interface first moves to closing; the teardown itself runs on the
                    // next turn.
                    addMessage("starting close");
                    setInterfaceState(stateClosing);
                }
            }
        }
    }

    /**
     * Messages are kept only while an open or close with a listener is waiting; background steps
     * drop them so the buffer cannot grow unread.
     */
    private void addMessage(String message) {
        if (collectingMessages) {
            synchronized (pendingMessages) {
                pendingMessages.add(message);
            }
        }
    }

    /**
     * Failures are recorded only while a caller is waiting for them; otherwise they are left to
     * the log and reopen handling.
     */
    private void setFailure(String reason) {
        if (collectingMessages) {
            this.failureReason = reason;
            operationFailed = true;
        }
    }

    /**
     * Sets wirelessInterface from the PCI unit object already held, asking the PCI only when there
     * is none; the boolean result of detectWireless is not used.
     */
    public void checkConnection(AccessToken tx) throws CBusNetworkException {
        detectWireless(tx, false);
    }

    /**
     * Wireless interfaces answer by asking the PCI for its type again. Wired ones first try a unit
     * sync without creating units and fall back to the same type query, so the poll passes if
     * either works.
     */
    public boolean pollConnection(AccessToken tx) {
        if (wirelessInterface) {
            return detectWireless(tx, true);
        }
        if (syncUnits(tx, null, false)) {
            return true;
        }
        return detectWireless(tx, true);
    }

    private void logNetworkMessage(String message) {
        SysEvent.log(8, 702, signature, "[" + networkNumber + "] " + message);
    }

    /**
     * The unit is returned only if createUnitOfType stored one at the address; the instanceof test
     * also rejects a null slot.
     */
    private CBusUnit createPhantomUnit(int address, String type, String version) {
        CBusUnit unit;
        if (createUnitOfType(address, type, version) && (unit = units[address]) instanceof CBusUnit) {
            logNetworkMessage("automatic phantom unit created at address " + Integer.toString(address));
            return unit;
        }
        return null;
    }

    public final boolean isBridgeNetwork() {
        return this instanceof CBusBridgeNetwork;
    }

    /**
     * With create set, a missing unit is made as a phantom bridge of a fixed type and version.
     * Whatever the slot then holds is returned only if it is a NetworkHandler.
     */
    private CBusUnit getBridgeUnit(int address, boolean create) {
        CBusUnit unit;
        if ((unit = getUnit(address)) == null && create) {
            unit = createPhantomUnit(address, "BRIDGE2N", "4.4.00");
        }
        if (unit instanceof NetworkHandler) {
            return unit;
        }
        return null;
    }

    /**
     * The new network gets a name built from this network's number and the bridge address, for
     * example '254/p/10' for a bridge at 10 on network 254, and the bridge is connected to it. A
     * null result or an unexpected class becomes a CBusNetworkException.
     */
    private CBusPhantomBridgeNetwork createPhantomBridgeNetwork(NetworkHandler bridge) throws CBusNetworkException {
        if (bridge != null) {
            String address = Integer.toString(bridge.getUnitAddress());
            String name = networkNumber + "/p/" + address;
            CBusBaseNetwork network;
            try {
                network = project.getNetworkManager().createNetwork(address,
                        "com.brinono.cgate.cbus.net.CBusPhantomBridgeNetwork", name, "");
            } catch (CBusNetworksException e) {
                throw new CBusNetworkException("Unable to create phantom bridge network instance: " + e.getMessage());
            }
            if (network == null) {
                throw new CBusNetworkException("Unable to create phantom bridge network instance");
            }
            if (network instanceof CBusPhantomBridgeNetwork) {
                bridge.connect(network, false);
                logNetworkMessage("automatic phantom bridge network created at address " + address);
                return (CBusPhantomBridgeNetwork) network;
            }
            throw new CBusNetworkException("Created network of unexpected type instead of phantom bridge network");
        }
        return null;
    }

    /**
     * Returns the network behind the bridge at the address, creating a phantom bridge unit and
     * network when create is set; null if the address holds no bridge or the bridge may not be
     * followed.
     */
    public final CBusBaseNetwork findBridgedNetwork(int address, boolean create) throws CBusNetworkException {
        CBusUnit unit = getBridgeUnit(address, create);
        if (unit != null && unit instanceof NetworkHandler) {
            return resolveBridgedNetwork((NetworkHandler) unit, create);
        }
        return null;
    }

    /**
     * A bridge may be followed unless it leads back to this network or one of its parents
     */
    private boolean isBridgeAddressFree(NetworkHandler bridge) {
        // An active bridge is never followed, nor is one whose address equals the number of any
        // network above this one. If this network is reached from network 254 through a bridge, a
        // bridge here at address 254 would lead back and is refused. Network numbers must parse as
        // integers.
        if (bridge.isActive()) {
            return false;
        }
        for (CBusBaseNetwork parent : getParentNetworks()) {
            if (bridge.getUnitAddress() == Integer.parseInt(parent.networkNumber)) {
                return false;
            }
        }
        return true;
    }

    private CBusBaseNetwork resolveBridgedNetwork(NetworkHandler bridge, boolean create) throws CBusNetworkException {
        // Lookup order: the network already linked to the bridge, then a project network whose
        // number equals the bridge address, then, with create set, a new phantom bridge network.
        if (bridge != null) {
            if (!isBridgeAddressFree(bridge)) {
                return null;
            }
            CBusBaseNetwork network;
            if ((network = bridge.getNetwork()) == null) {
                network = findNetworkForBridge(bridge);
            }
            if (network == null && create) {
                network = createPhantomBridgeNetwork(bridge);
            }
            return network;
        }
        return null;
    }

    private void relinkBridges(boolean relink, ResponseListener listener, String options) {
        // Walks every followable bridge, relinking it through findNetworkForBridge, whose search
        // connects the bridge as a side effect, and reports one progress line per bridge.
        for (int i = 0; i < maxUnits; i++) {
            if (units[i] instanceof NetworkHandler) {
                NetworkHandler bridge = (NetworkHandler) units[i];
                if (isBridgeAddressFree(bridge)) {
                    String prefix = "bridge at address " + bridge.getUnitAddress();
                    String suffix = " has no corresponding bridged network";
                    CBusBaseNetwork network;
                    if ((network = findNetworkForBridge(bridge)) != null) {
                        if (network instanceof CBusBridgeNetwork) {
                            suffix = " relinked to bridged network " + network.networkNumber;
                        } else {
                            suffix = " relinked to non-bridge network " + network.networkNumber;
                        }
                    }
                    addMessage(prefix + suffix);
                }
            }
        }
    }

    private CBusBaseNetwork findNetworkForBridge(NetworkHandler bridge) {
        // Bridge networks are searched before others, so when both kinds share a number the bridge
        // network wins.
        CBusBaseNetwork network;
        if ((network = findBridgedNetworkIn(bridge, null)) != null) {
            return network;
        }
        if ((network = findNonBridgeNetworkIn(bridge, null)) != null) {
            return network;
        }
        return null;
    }

    private CBusBaseNetwork findBridgedNetworkIn(NetworkHandler bridge, Vector<CBusBaseNetwork> networks) {
        // A match is a network whose number equals the bridge's unit address; the first match is
        // connected to the bridge and returned.
        Enumeration<CBusBaseNetwork> search = getBridgeNetworks().elements();
        while (search.hasMoreElements()) {
            CBusBaseNetwork candidate = search.nextElement();
            if (Integer.parseInt(candidate.networkNumber) == bridge.getUnitAddress()) {
                bridge.connect(candidate, false);
                return candidate;
            }
        }
        return null;
    }

    private CBusBaseNetwork findNonBridgeNetworkIn(NetworkHandler bridge, Vector<CBusBaseNetwork> networks) {
        Enumeration<CBusBaseNetwork> search = getNonBridgeNetworks().elements();
        while (search.hasMoreElements()) {
            CBusBaseNetwork candidate = search.nextElement();
            if (Integer.parseInt(candidate.networkNumber) == bridge.getUnitAddress()) {
                bridge.connect(candidate, false);
                return candidate;
            }
        }
        return null;
    }

    private Vector<CBusBaseNetwork> getBridgeNetworks() {
        // A null project network list gives an empty result; this network itself is always left
        // out.
        Vector networks = project.getNetworks();
        Vector<CBusBaseNetwork> bridges = new Vector<>();
        if (networks != null) {
            Enumeration search = networks.elements();
            while (search.hasMoreElements()) {
                CBusBaseNetwork network;
                if ((network = (CBusBaseNetwork) search.nextElement()) instanceof CBusBridgeNetwork
                        && network != this) {
                    bridges.add(network);
                }
            }
        }
        return bridges;
    }

    private Vector<CBusBaseNetwork> getNonBridgeNetworks() {
        // Complement of getBridgeNetworks: every other network that is not a CBusBridgeNetwork,
        // again excluding this one.
        Vector networks = project.getNetworks();
        Vector<CBusBaseNetwork> others = new Vector<>();
        if (networks != null) {
            Enumeration search = networks.elements();
            while (search.hasMoreElements()) {
                CBusBaseNetwork network;
                if (!((network = (CBusBaseNetwork) search.nextElement()) instanceof CBusBridgeNetwork)
                        && network != this) {
                    others.add(network);
                }
            }
        }
        return others;
    }

    private void enableFastStart() {
        // Marks the network connected before the port opens and asks the tag database to push unit
        // programs for this network, when both project and database exist.
        if (allowFastStart) {
            connected = true;
            if (project != null && project.tagDatabase != null) {
                project.tagDatabase.pushUnitPrograms(this);
            }
        }
    }

    private void scheduleReopen(int delay) {
        // During a listener-driven operation the reopen is cancelled instead, so the attempt ends
        // closed and the waiting caller gets the failure. Otherwise, with auto-reopen, the target
        // becomes closed and reopenPending is set, so once the close completes the target turns
        // back to open and the wait for reopenTime begins.
        if (!collectingMessages) {
            if (autoReopen) {
                reopenTime = System.currentTimeMillis() + delay;
                reopenPending = true;
                targetState = targetStateClosed;
            }
        } else {
            resetToClosed();
        }
    }

    private void resetToClosed() {
        // Cancels a pending reopen and aims at closed; reopenTime is left unchanged.
        reopenPending = false;
        targetState = targetStateClosed;
    }

    public void startThreads() {
        // The receiver is built first because the sender takes the receiver's command queue; the
        // subclass hook runs before the optional sweeper is attached.
        changeState(1, "starting threads");
        this.reader = new CBusReceiver(this, pciInput);
        queues = new CBusSender(this, pciOutput, txDelay, reader.command_queue);
        onThreadsStarted();
        if (useQueueSweeper) {
            watchdog = new CommandQueueSweeper(this, queues, this.reader);
        }
    }

    public abstract void onThreadsStarted();

    public boolean supportsLocalFlowControl() {
        return true;
    }

    public void stopThreads() {
        // The reader's input is left open for closeStreams, which follows (a modem hangs up on
        // it first). All three references are then nulled, so sendCommand sees no queues.
        if (this.watchdog != null) {
            // Each component's thread field is cleared before its thread is interrupted; the
            // sweeper goes first, then the receiver, then the sender.
            Thread thread = watchdog.thread;
            watchdog.thread = null;
            thread.interrupt();
        }
        if (this.reader != null) {
            Thread thread = reader.thread;
            reader.thread = null;
            thread.interrupt();
        }
        if (this.queues != null) {
            Thread thread = queues.thread;
            queues.thread = null;
            if (thread != null) {
                thread.interrupt();
            }
        }
        this.watchdog = null;
        this.reader = null;
        this.queues = null;
        // The subclass hook runs once all three references are null.
        onThreadsStopped();
    }

    public abstract void onThreadsStopped();

    private void restartThreads() {
        stopThreads();
        startThreads();
    }

    public abstract void onUnitLevelChange(int p0, int p1);

    public abstract void onUnitStateChange(int p0, int p1);

    /**
     * Asks the PCI unit to store its setup, only when the PCI address is known and the unit there
     * is a PciLocal; otherwise nothing happens.
     */
    public final void forwardToUnit(AccessToken tx) {
        int pciAddr;
        if ((pciAddr = getPciAddress()) < 0) {
            return;
        }
        CBusUnit pciUnit;
        if ((pciUnit = units[pciAddr]) instanceof PciLocal) {
            ((PciLocal) pciUnit).storePciSetup(tx);
        }
    }

    /**
     * Send a C-Bus command targeted at a unit (wireless interfaces only)
     */
    public final void sendCommandAt(AccessToken tx, int unit) throws CBusNetworkException {
        // Wired interfaces ignore the call. Wireless ones send a page command to the unit with a
        // retry override of 0, reporting any command failure before rethrowing it as a
        // CBusNetworkException.
        if (wirelessInterface) {
            PageCommand cmd = new PageCommand();
            cmd.context = tx;
            cmd.setNetwork(this);
            cmd.configure(unit, 0);
            cmd.setRetryOverride(0);
            try {
                cmd.send();
            } catch (CBusCommandException cx) {
                cx.report();
                throw new CBusNetworkException(cx.getMessage());
            }
        }
    }

    /**
     * Open the input and output streams for this network
     */
    public void openStreams() throws CBusNetworkException {
        // The base version always throws, so a network type meant to open must override it;
        // otherwise every opening step fails with a stream failure and schedules a reopen.
        throw new CBusNetworkStreamFailureException("openStream not implemented in network class");
    }

    /**
     * Close the input and output streams for this network
     */
    public void closeStreams() throws CBusNetworkStreamFailureException {
        // The base version always throws; the closing step catches that, retries once and then
        // records 'close failed' for a waiting caller.
        throw new CBusNetworkStreamFailureException("closeStream not implemented in network class");
    }

    public void onClosed() {
    }

    /**
     * Reset the PCI and determine its unit address
     */
    public void detectPci(AccessToken tx) throws CBusNetworkException {
        // First an options command with connect and local options off is sent; a failure is
        // ignored because the address query that follows decides the outcome.
        PciOptionsCommand setup = new PciOptionsCommand();
        setup.context = tx;
        setup.setNetwork(this);
        setup.setConnectOptions(false);
        setup.setLocalOptions(false);
        try {
            setup.send();
        } catch (CBusCommandException e) {
        }
        // Address query with a 2 s timeout that waits for its reply; a send failure is ignored and
        // handled by the checks after it.
        PciAddressCommand query = new PciAddressCommand();
        query.context = tx;
        query.setNetwork(this);
        query.parameter = 0;
        query.setTimeout(2000);
        query.setWaitForReply(true);
        try {
            query.send();
        } catch (CBusCommandException e) {
        }
        int[] data;
        // A reply of exactly one value is taken as the PCI address; this path sets busy and
        // returns without sending the options restore at the end.
        if (query.isComplete() && (data = query.getReplyData(0)) != null && data.length == 1) {
            setPciAddress(data[0]);
            busy = true;
            return;
        }
        // No usable answer: a fixed reset reply is sent, then a second address query that does not
        // wait; from here on send failures are thrown as CBusNetworkException.
        FixedReply reset = new FixedReply();
        reset.context = tx;
        reset.setNetwork(this);
        try {
            reset.send();
        } catch (CBusCommandException e) {
            throw new CBusNetworkException(e.getMessage());
        }
        PciAddressCommand retry = new PciAddressCommand();
        retry.context = tx;
        retry.setNetwork(this);
        retry.setWaitForReply(false);
        retry.parameter = 0;
        try {
            retry.send();
        } catch (CBusCommandException e) {
            throw new CBusNetworkException(e.getMessage());
        }
        boolean statusOnly = false;
        // If the second query did not complete, a status request for level 255 stands in as proof
        // that the PCI responds, and no address is learned on that path.
        if (!retry.isComplete()) {
            ChannelStatusRequest status = new ChannelStatusRequest();
            status.context = tx;
            status.setNetwork(this);
            status.requestLevel(255);
            status.disableNoResponseCheck(true);
            try {
                status.send();
            } catch (CBusCommandException e) {
                throw new CBusNetworkException("No response to command from PCI");
            }
            if (!status.isComplete()) {
                throw new CBusNetworkException("No response to status report command");
            }
            statusOnly = true;
        }
        // When the query did complete, its reply must be exactly one value or the open fails with
        // 'Bad address response'.
        if (!statusOnly) {
            int[] address;
            if ((address = retry.getReplyData(0)) == null || address.length != 1) {
                throw new CBusNetworkException("Bad address response");
            }
            setPciAddress(address[0]);
        }
        // Finally a default options command is sent; its failure also fails the open.
        PciOptionsCommand restore = new PciOptionsCommand();
        restore.context = tx;
        restore.setNetwork(this);
        try {
            restore.send();
        } catch (CBusCommandException e) {
            throw new CBusNetworkException(e.getMessage());
        }
    }

    private void startDiscovery(boolean skip) {
        // Starts a second thread on this object's run method only when skip is false and
        // auto-reopen is on.
        if (skip) {
            return;
        }
        if (autoReopen) {
            discoverThread = new Thread(this, "CBusNetwork.discover");
            discoverThread.start();
        }
    }

    public final void beginUpdate() {
    }

    public final void endUpdate() {
    }

    public final boolean isConnected() {
        return connected;
    }

    public abstract boolean startSync(ResponseListener p0, boolean p1, int p2);

    public abstract boolean startIdentify(ResponseListener p0, int p1) throws CBusNetworkException;

    public final CopyableTreeBase getSyncHolder() {
        return syncHolder;
    }

    /**
     * Stop in-progress sync.
     */
    public final boolean stopSync(ResponseListener listener) {
        // Taking the sync lock succeeds only when nothing holds it, meaning no sync is running, so
        // it is released again at once. Otherwise the running sync's listener is asked to finish:
        // a hidden listener means a stop is already under way, and true is returned only when
        // markResponseDone accepts the request.
        if (syncHolder.lock(listener) == null) {
            syncHolder.unlock(listener);
            reportProgress(listener, "No sync in progress.");
            return false;
        }
        ResponseListener sync = getSyncListener();
        if (sync != null && sync.isHidden()) {
            reportProgress(listener, "Sync already stopping.");
            return false;
        }
        if (sync == null || !sync.markResponseDone()) {
            reportProgress(listener, "No response instance found.");
            return false;
        }
        reportProgress(listener, "Sync stop requested.");
        return true;
    }

    public abstract void onUnitsChanged();

    /** The listener the running sync reports to, or null. */
    public abstract ResponseListener getSyncListener();

    /**
     * Drop all units and applications held by this network
     */
    public final void flushObjects(Object owner) throws CBusNetworkException {
        // Refused while another owner holds the sync lock; the lock is released in the finally
        // block even if a step throws.
        if (syncHolder.lock(owner) != null) {
            throw new CBusNetworkException(" flush failed, sync in progress");
        }
        try {
            // Each slot's bridge is reset before the slot and its state are cleared, and status
            // observers hear about every one of the 256 addresses.
            for (int i = 0; i < CBusBaseNetwork.maxUnits; i++) {
                NetworkHandler bridge;
                if (units[i] instanceof NetworkHandler && (bridge = (NetworkHandler) units[i]) != null) {
                    bridge.reset();
                }
                units[i] = null;
                unitStates.resetGroup(i);
                notifyStatusObservers(i);
            }
            // Counters, failure streak and applications are cleared, then the state, sync states
            // and next-sync date are reset before the subclass hook runs.
            onlineUnitCount = 0;
            resetCommandFailures();
            for (int i = 0; i < maxApplications; i++) {
                applications[i] = null;
            }
            changeState(1, "Objects Flushed");
            setSyncState("idle");
            setSyncSubState("idle");
            setNextSyncDate((Date) null);
            onUnitsChanged();
        } finally {
            syncHolder.unlock(owner);
        }
    }

    private static void releaseBridge(NetworkHandler bridge) {
        if (bridge != null) {
            bridge.reset();
        }
    }

    public void refreshState() {
    }

    public abstract long getLastSyncTime();

    /**
     * The listener is optional; the text is always logged.
     */
    private void reportProgress(ResponseListener listener, String text) {
        if (listener != null) {
            listener.setLabel(text);
        }
        SysEvent.log(7, 753, signature, text);
    }

    public final String readProjectName(AccessToken tx) {
        // Reads the project name from the first unit findUnit identifies; null when none does.
        CBusUnit unit;
        if ((unit = findUnit(tx)) != null) {
            unit.readProjectName(tx);
            return unit.getProjectName();
        }
        return null;
    }

    /**
     * Count the online units and return the first one (other than address 0) that identifies
     */
    private CBusUnit findUnit(AccessToken tx) {
        // Also refreshes onlineUnitCount as a side effect. Units are then tried in address order,
        // skipping address 0, and each is identified on the bus; for units seen at 0, 12 and 40
        // the count is 3 and 12 is tried first.
        int count = 0;
        for (int i = 0; i < maxUnits; i++) {
            if (unitStates.groups[i].hasState()) {
                count++;
            }
        }
        onlineUnitCount = count;
        for (int i = 0; i < maxUnits; i++) {
            if (unitStates.groups[i].hasState() && i != 0 && identifyUnitLevelZero(tx, i)) {
                return units[i];
            }
        }
        return null;
    }

    public final String getProjectIdentifier(AccessToken tx) {
        // The first present unit that identifies and is a CBus2Unit supplies the identifier, read
        // from the unit. Unlike findUnit, address 0 is included.
        for (int i = 0; i < maxUnits; i++) {
            CBusUnit unit;
            if (unitStates.groups[i].hasState() && identifyUnitLevelZero(tx, i)
                    && (unit = units[i]) instanceof CBus2Unit) {
                CBus2Unit cbus2Unit = (CBus2Unit) unit;
                cbus2Unit.readProjectIdentifier(tx);
                return cbus2Unit.getProjectIdentifier();
            }
        }
        // Fallback identifier from presence alone: units at 1, 2 and 10 give count 3 plus address
        // sum 13, so 'gen.16'; null when no unit is present.
        int addressSum = 0;
        int count = 0;
        for (int i = 0; i < maxUnits; i++) {
            if (unitStates.groups[i].hasState()) {
                addressSum += i;
                count++;
            }
        }
        if (count > 0) {
            return "gen." + Integer.toString(count + addressSum);
        }
        return null;
    }

    private Vector<CBusUnit> collectBridges(AccessToken tx) {
        // Scans from 255 down, identifying every address that is present or has an object; bridges
        // are synced to level 9 and collected, and the last active one found, which is the lowest
        // address, becomes masterBridge.
        Vector<CBusUnit> bridges = new Vector<>();
        masterBridge = null;
        for (int i = CBusBaseNetwork.maxUnits - 1; i >= 0; i--) {
            if (unitStates.groups[i].hasState() || units[i] != null) {
                identifyUnitLevelZero(tx, i);
                if (units[i] instanceof NetworkHandler) {
                    units[i].syncToLevel(tx, 9);
                    bridges.add(units[i]);
                    if (((NetworkHandler) units[i]).isActive()) {
                        masterBridge = (NetworkHandler) units[i];
                    }
                }
            }
        }
        return bridges;
    }

    public final Vector<CBusUnit> collectRemoteBridges(AccessToken tx) {
        // Same scan as collectBridges, but the active bridge is kept out of the list and only
        // recorded as masterBridge.
        Vector<CBusUnit> bridges = new Vector<>();
        masterBridge = null;
        for (int i = CBusBaseNetwork.maxUnits - 1; i >= 0; i--) {
            if (unitStates.groups[i].hasState() || units[i] != null) {
                identifyUnitLevelZero(tx, i);
                if (units[i] instanceof NetworkHandler) {
                    if (!((NetworkHandler) units[i]).isActive()) {
                        units[i].syncToLevel(tx, 9);
                        bridges.add(units[i]);
                    } else {
                        units[i].syncToLevel(tx, 9);
                        masterBridge = (NetworkHandler) units[i];
                    }
                }
            }
        }
        return bridges;
    }

    public final NetworkHandler getMasterBridge() {
        return masterBridge;
    }

    private static boolean isOperationOver(ResponseListener listener) {
        // A missing listener counts as finished, as does one that reports itself hidden.
        if (listener != null && !listener.isHidden()) {
            return false;
        }
        return true;
    }

    /**
     * Synchronise units and groups, retrying once if any part fails
     */
    public final synchronized boolean syncNetwork(AccessToken tx) {
        // Only a running interface is synced; otherwise false is returned at once. Up to two
        // attempts are made, each syncing units with creation and then checking every application.
        int attempts = 0;
        if (interfaceState.equals(stateRunning)) {
            clearReservedAddresses(tx);
            clearReservedAddresses(tx);
            while (true) {
                boolean failed = false;
                if (!syncUnits(tx, null, true)) {
                    failed = true;
                    SysEvent.log(3, 844, signature, "Unit sync failed");
                }
                // An application that is not running gets one more chance after
                // clearReservedAddresses; if it still is not running the attempt fails and the
                // remaining applications are not checked.
                for (int app = 0; app < maxApplications; app++) {
                    if (applications[app] == null || applications[app].isRunning()) {
                        continue;
                    }
                    SysEvent.log(3, 843, applications[app].signature, "Group sync failed");
                    clearReservedAddresses(tx);
                    if (applications[app].isRunning()) {
                        continue;
                    }
                    SysEvent.log(3, 843, applications[app].signature, "Group sync failed");
                    failed = true;
                    break;
                }
                // A first failure sets attempts to 1 and retries; a second failure makes it 2 and
                // falls through to the failure handling.
                if (failed && ++attempts < 2) {
                    continue;
                }
                // Final failure: network state 2, every unit set to state 2 and every application
                // paused before returning false.
                if (failed) {
                    SysEvent.log(2, 845, signature, "Network sync failed");
                    changeState(2, "Network sync failed");
                    for (int i = 0; i < 256; i++) {
                        if (units[i] != null) {
                            units[i].setState(2);
                        }
                    }
                    for (int i = 0; i < maxApplications; i++) {
                        if (applications[i] != null) {
                            applications[i].pause();
                        }
                    }
                    return false;
                }
                SysEvent.log(6, 762, signature, "Network sync ok");
                changeState(3, "Network sync ok");
                return true;
            }
        }
        return false;
    }

    public abstract boolean syncUnits(AccessToken tx, ResponseListener listener, boolean create);

    public final boolean syncUnitsDefault(AccessToken tx, ResponseListener listener, boolean create) {
        // Calls syncUnits with no listener and create off, whatever arguments are given.
        return syncUnits(tx, null, false);
    }

    public abstract void clearReservedAddresses(AccessToken tx);

    /**
     * Close the network, reporting progress to the listener if one is given
     */
    public final void closeNetwork(ResponseListener listener) throws CBusNetworkException {
        // Same operation slot and message buffer as openNetwork.
        if (listener != null) {
            if (!tryBeginOperation()) {
                throw new CBusNetworkOperationInProgressException("Another operation in progress");
            }
            synchronized (pendingMessages) {
                pendingMessages.removeAllElements();
                collectingMessages = true;
                operationFailed = false;
            }
        }
        resetToClosed();
        // Already closed with no thread: nothing to do, so the slot is released and the call
        // returns.
        if (interfaceState.equals(stateClosed) && netMachineThread == null) {
            collectingMessages = false;
            endOperation();
            return;
        }
        targetState = targetStateClosed;
        // A thread is started if none runs, so a close can proceed even after the previous thread
        // has ended.
        if (netMachineThread == null) {
            netMachineThread = new Thread(this, "CBusNetwork.netMachine2");
            netMachineThread.start();
        }
        // The interrupt cuts short any 500 ms idle sleep so the thread sees the closed target
        // sooner.
        netMachineThread.interrupt();
        if (listener != null) {
            do {
                synchronized (pendingMessages) {
                    while (!pendingMessages.isEmpty()) {
                        listener.setLabel(pendingMessages.remove(0));
                    }
                }
                try {
                    Thread.sleep(200L);
                } catch (InterruptedException e) {
                }
            } while (!interfaceState.equals(stateClosed) && !operationFailed);
        } else {
            // Wait for the close to complete or about 10s to elapse
            int iterations = 0;
            // 50 turns of 200 ms give about 10 s; after that the method carries on as if the close
            // had finished.
            while (!interfaceState.equals(stateClosed) && !operationFailed && iterations < 50) {
                iterations++;
                try {
                    Thread.sleep(200L);
                } catch (InterruptedException e) {
                }
            }
        }
        // On a reported failure onClosed is skipped and the thread reference kept.
        if (operationFailed) {
            collectingMessages = false;
            operationFailed = false;
            endOperation();
            throw new CBusNetworkException("Close failed: " + failureReason);
        }
        collectingMessages = false;
        endOperation();
        // After the wait, onClosed runs and netMachineThread is cleared even if the interface has
        // not reached closed, which makes the old thread's loop stop after its current step.
        onClosed();
        netMachineThread = null;
        notifyInterfaceObservers();
    }

    /**
     * Schedule a reopen after the reopen delay, if auto-reopen is enabled
     */
    public final void deferOpen() {
        // Unlike scheduleReopen it ignores any waiting caller and also shows the reopen time as
        // the next-sync date; closeNetworkUnits calls it on bridge networks behind bridges being
        // closed.
        if (autoReopen) {
            reopenTime = System.currentTimeMillis() + reopenDelay;
            reopenPending = true;
            Date date = new Date();
            setNextSyncDate(new Date(date.getTime() + reopenDelay));
            targetState = targetStateClosed;
        }
    }

    /**
     * Close and release all units on the network
     */
    private void closeNetworkUnits() {
        // Network and units go to state 2. A bridge that is not active has its bridged network,
        // when that is a CBusBridgeNetwork, scheduled to reopen later, and is then reset;
        // applications are stopped last.
        changeState(2, "closing network");
        for (int i = 0; i < 256; i++) {
            if (units[i] != null) {
                units[i].setState(2);
                NetworkHandler bridge;
                if (units[i] instanceof NetworkHandler && !(bridge = (NetworkHandler) units[i]).isActive()) {
                    CBusBaseNetwork bridged;
                    if ((bridged = bridge.getNetwork()) != null && bridged instanceof CBusBridgeNetwork) {
                        bridged.deferOpen();
                    }
                    bridge.reset();
                }
            }
        }
        for (int i = 0; i < maxApplications; i++) {
            if (applications[i] != null) {
                applications[i].stop();
            }
        }
    }

    /**
     * Check a serial port interface is operating correctly
     */
    public final String probeNetwork() throws CBusNetworkException {
        // Opens the streams itself and closes them again whether the probe succeeds or fails; a
        // probe failure is rethrown with its message.
        openStreams();
        try {
            String response = probePci();
            closeStreams();
            return response;
        } catch (CBusNetworkException cnx) {
            closeStreams();
            throw new CBusNetworkException(cnx.getMessage());
        }
    }

    /**
     * Perform an identify query across a range of units
     */
    public final HashMap<Integer, ChannelState> scanUnits(ResponseListener progress, Vector<Integer> restrictUnits,
            boolean checkOnly) throws CBusNetworkException {
        // The discoverer receives simultaneousIdentifies and returns a map from address to worker.
        NetworkDiscoverer finder = new NetworkDiscoverer(this, progress);
        HashMap<Integer, ChannelState> found = finder.discoverUnits(restrictUnits, checkOnly, simultaneousIdentifies);
        for (ChannelState worker : found.values()) {
            if (worker != null) {
                // Workers that are neither waiting nor done map to states: active or busy to 1,
                // new to 0, failed to 3. A waiting or done worker sets state 3 with the boolean
                // argument true. Each handled address has its levels cleared.
                if (!worker.isWaiting() && !worker.isDone()) {
                    if (worker.isActive()) {
                        unitStates.setGroupStateAndLevel(worker.getAddress(), 1, false);
                    } else if (worker.isBusy()) {
                        unitStates.setGroupStateAndLevel(worker.getAddress(), 1, false);
                    } else if (worker.isNew()) {
                        unitStates.setGroupStateAndLevel(worker.getAddress(), 0, false);
                    } else if (worker.isFailed()) {
                        unitStates.setGroupStateAndLevel(worker.getAddress(), 3, false);
                    }
                } else {
                    unitStates.setGroupStateAndLevel(worker.getAddress(), 3, true);
                }
                unitStates.clearLevels(worker.getAddress());
            }
        }
        // Addresses that show a state but are not in the returned map are reset.
        for (int address = 0; address < CBusNetwork.maxUnits; address++) {
            if (unitStates.groups[address].hasState() && !found.containsKey(address)) {
                unitStates.resetGroup(address);
            }
        }
        return found;
    }

    private void checkUnravel(AccessToken tx, int unitAddress, ResponseListener progress, boolean clearErrors,
            int retries) throws CBusNetworkException {
        // Refused while the sync lock is held elsewhere. A caller-given retry count of 0 or more
        // replaces retries for the check and is restored in finally blocks on every path.
        if (syncHolder.lock(progress) != null) {
            reportProgress(progress, "CheckUnravel: FAILED: another operation in progress");
            throw new CBusNetworkException("another operation in progress");
        }
        try {
            int oldRetries = this.retries;
            if (retries >= 0) {
                this.retries = retries;
            }
            if (wirelessInterface) {
                try {
                    checkWirelessUnravel(tx, progress);
                } finally {
                    if (retries >= 0) {
                        this.retries = oldRetries;
                    }
                }
            } else {
                MmiRecovery recovery = new MmiRecovery(this);
                try {
                    // With clearErrors, unit error flags are cleared first and the code waits 500
                    // ms before the repeated MMI request.
                    if (clearErrors) {
                        MmiRecovery.reportProgress(progress, "clearing unit error flags", true);
                        recovery.clearUnitErrorsInline(tx, progress);
                        try {
                            Thread.sleep(500L);
                        } catch (InterruptedException e) {
                        }
                    }
                    FileTypes result = recovery.requestMmiRepeated(tx, unitAddress, progress, false);
                    reportProgress(progress, "CheckUnravel: MMIs complete");
                    reportCheckUnravel(tx, result, progress);
                } finally {
                    if (retries >= 0) {
                        this.retries = oldRetries;
                    }
                }
            }
        } finally {
            syncHolder.unlock(progress);
        }
    }

    private void checkWirelessUnravel(AccessToken tx, ResponseListener progress) throws CBusNetworkException {
        // An MMI gives the set of present units, listed with their count. Each is then sent a
        // parameter command collecting up to 5 replies within 2 s; a command failure aborts the
        // whole check.
        FileTypes result = new MmiRecovery(this).requestMmi(tx, progress, false);
        int count = 0;
        int errorCount = 0;
        String present = null;
        String errors = null;
        String duplicates = null;
        for (int i = 0; i < maxUnits; i++) {
            if (result.isUnitPresent(i)) {
                count++;
                if (present == null) {
                    present = Integer.toString(i);
                } else {
                    present = present + ", " + Integer.toString(i);
                }
            }
        }
        if (present == null) {
            present = "";
        }
        reportProgress(progress, "CheckUnravel: Unit count: " + Integer.toString(count));
        reportProgress(progress, "CheckUnravel: Units at: " + present);
        reportProgress(progress, "CheckUnravel: Scanning units...");
        int scanned = 0;
        for (int address = 0; address < maxUnits; address++) {
            if (result.isUnitPresent(address)) {
                scanned++;
                reportProgress(progress, "CheckUnravel: Scanning unit " + Integer.toString(scanned) + " of "
                        + Integer.toString(count) + " at address " + Integer.toString(address) + ".");
                UnitParameterCommand param = new UnitParameterCommand();
                param.context = tx;
                param.setNetwork(this);
                param.buildCommand(address, 4);
                param.setMaxReplies(5);
                param.setCollectReplies(true);
                param.setCustomTimeout(2000);
                try {
                    param.send();
                } catch (CBusCommandException e) {
                    reportProgress(progress, "CheckUnravel: FAILED: Identify command failed at address "
                            + Integer.toString(address) + ":" + e.getMessage());
                    throw new CBusNetworkException("Identify command failed at address "
                            + Integer.toString(address) + ":" + e.getMessage());
                }
                int replies;
                // More than one reply may mean more than one unit at the address. A serial is
                // built from values 5 to 8 of each reply holding at least 12 values; replies with
                // serials A, A and B give two distinct serials, so the address is listed as an
                // error with duplicate count 2.
                if ((replies = param.getReceivedLines()) > 1) {
                    // Count distinct serial numbers among the replies
                    Hashtable<String, String> unique = new Hashtable<>();
                    for (int r = 0; r < replies; r++) {
                        String reply;
                        int[] data;
                        if ((reply = param.getLineText(r)) != null && (data = param.parseResponseBytes(reply)) != null
                                && data.length >= 12) {
                            String serial = "";
                            for (int b = 0; b < 4; b++) {
                                serial = serial + HexUtil.toHexByte(data[b + 5]);
                            }
                            unique.put(serial, serial);
                        }
                    }
                    if (unique.size() > 1) {
                        errorCount++;
                        if (errors == null) {
                            errors = Integer.toString(address);
                            duplicates = Integer.toString(unique.size());
                        } else {
                            errors = errors + ", " + Integer.toString(address);
                            duplicates = duplicates + ", " + Integer.toString(unique.size());
                        }
                    }
                }
            }
        }
        // Empty lists are reported as empty strings rather than null.
        if (errors == null) {
            errors = "";
            duplicates = "";
        }
        reportProgress(progress, "CheckUnravel: Unit error count: " + Integer.toString(errorCount));
        reportProgress(progress, "CheckUnravel: Unit errors at: " + errors);
        reportProgress(progress, "CheckUnravel: Duplicate count: " + duplicates);
    }

    /**
     * Report check unravel results
     */
    private void reportCheckUnravel(AccessToken tx, FileTypes result, ResponseListener progress) {
        // A missing listener is replaced so progress is still logged; a null result returns
        // without reporting anything.
        if (progress == null) {
            progress = new ResponseListener((CBusUnitInfo) null);
        }
        if (result == null) {
            return;
        }
        int count = 0;
        int errorCount = 0;
        String present = null;
        String errors = null;
        String flags = null;
        for (int address = 0; address < maxUnits; address++) {
            if (result.isUnitPresent(address)) {
                count++;
                if (present == null) {
                    present = Integer.toString(address);
                } else {
                    present = present + ", " + Integer.toString(address);
                }
            }
            // For each unit in error one value is read with buildRead(address, 0, 1); a send
            // failure, incomplete command or missing data leaves -1. The flags list lines up with
            // the errors list, so errors at 3 and 9 with a read of 5 and a failure give '5, -1'.
            if (result.isUnitInError(address)) {
                errorCount++;
                if (errors == null) {
                    errors = Integer.toString(address);
                } else {
                    errors = errors + ", " + Integer.toString(address);
                }
                int flag = -1;
                ReadLevelCommand cmd = new ReadLevelCommand();
                cmd.context = tx;
                cmd.setNetwork(this);
                cmd.buildRead(address, 0, 1);
                try {
                    cmd.send();
                } catch (CBusCommandException e) {
                    flag = -1;
                }
                if (!cmd.isComplete()) {
                    flag = -1;
                } else {
                    int[] data;
                    if ((data = cmd.getValues(0, 1)) != null) {
                        flag = data[0];
                    }
                }
                if (flags == null) {
                    flags = Integer.toString(flag);
                } else {
                    flags = flags + ", " + Integer.toString(flag);
                }
            }
        }
        if (present == null) {
            present = "";
        }
        if (errors == null) {
            errors = "";
        }
        if (flags == null) {
            flags = "";
        }
        reportProgress(progress, "CheckUnravel: Unit count: " + Integer.toString(count));
        reportProgress(progress, "CheckUnravel: Unit error count: " + Integer.toString(errorCount));
        reportProgress(progress, "CheckUnravel: Units at: " + present);
        reportProgress(progress, "CheckUnravel: Unit errors at: " + errors);
        reportProgress(progress, "CheckUnravel: Unit error flags: " + flags);
    }

    /**
     * Determine whether the PCI is a wireless one
     */
    private boolean detectWireless(AccessToken tx, boolean requery) {
        int pciAddr;
        // Without a known PCI address the answer is false. Without requery and with a PCI unit
        // object held, the flag comes from that object's class; otherwise the PCI is asked for its
        // type and the flag is true only for 'WPCLOCAL', ignoring case.
        if ((pciAddr = getPciAddress()) < 0) {
            return false;
        }
        CBusUnit pciUnit = units[pciAddr];
        if (!requery && pciUnit != null) {
            wirelessInterface = pciUnit instanceof CBusWirelessPCILocal;
            return true;
        }
        UnitParameterCommand stat = new UnitParameterCommand();
        stat.context = tx;
        stat.setNetwork(this);
        stat.disableNoResponseCheck(true);
        String pciType;
        if ((pciType = stat.getIdentifier(tx, this, pciAddr)) == null) {
            return false;
        }
        wirelessInterface = pciType.equalsIgnoreCase("WPCLOCAL");
        return true;
    }

    /**
     * Probe for a PCI on the serial port
     */
    private String probePci() throws CBusNetworkException {
        SysEvent.log(9, 799, signature, "Probe: Starting probe:");
        // Two bytes are written and any reply drained after 200 ms, so earlier output does not mix
        // with the probe.
        try {
            pciOutput.write(17);
            pciOutput.write(13);
            pciOutput.flush();
        } catch (IOException iox) {
            throw new CBusNetworkException("IO Exception: " + iox.getMessage());
        }
        try {
            Thread.sleep(200L);
        } catch (InterruptedException ix) {
        }
        try {
            while (pciInput.available() > 0) {
                pciInput.read();
            }
        } catch (IOException iox) {
            throw new CBusNetworkException("IO Exception: " + iox.getMessage());
        }
        // The probe command is sent and its echo, of the same length, read and discarded; a
        // timeout on that echo read throws out of the probe.
        String probeCmd = "@2104\r";
        try {
            pciOutput.write(probeCmd.getBytes());
            pciOutput.flush();
        } catch (IOException iox) {
            throw new CBusNetworkException("IO Exception: " + iox.getMessage());
        }
        // Read back the echoed command
        readSerialResponse(probeCmd.length(), 500);
        try {
            Thread.sleep(500L);
        } catch (InterruptedException ix) {
        }
        String reply;
        // After 500 ms whatever has arrived is read; any failure of that read leaves reply null
        // and falls through to the fallback.
        try {
            reply = readSerialResponse(pciInput.available(), 500);
        } catch (Exception ex) {
            reply = null;
        }
        if (reply != null) {
            SysEvent.log(9, 799, signature, "Probe: serial response was:" + reply);
            return reply;
        }
        // Fallback: drain, send a line of tildes, drain again, run an echo check over what
        // remains, then send the command without its leading '@' and read back echo and reply as
        // before.
        try {
            while (pciInput.available() > 0) {
                pciInput.read();
            }
            try {
                Thread.sleep(200L);
            } catch (InterruptedException ix) {
            }
            pciOutput.write("~~~~~~~~\r".getBytes());
            pciOutput.flush();
            try {
                Thread.sleep(1000L);
            } catch (InterruptedException ix) {
            }
            while (pciInput.available() > 0) {
                pciInput.read();
            }
            SysEvent.log(9, 799, signature, "Probe: Echo test");
            int echoGood = 0;
            while (pciInput.available() > 0) {
                // Each waiting byte is compared with 126; one match is enough to log the echo
                // check as passed.
                echoGood |= pciInput.read() == 126 ? 1 : 0;
            }
            SysEvent.log(9, 799, signature, "Probe: echo test " + (echoGood != 0 ? "passed" : "failed"));
            String parseTest = "2104\r";
            pciOutput.write(parseTest.getBytes());
            pciOutput.flush();
            readSerialResponse(parseTest.length(), 1000);
            try {
                Thread.sleep(1000L);
            } catch (InterruptedException ix) {
            }
            String response = readSerialResponse(pciInput.available(), 1000);
            SysEvent.log(9, 799, signature, "Probe: serial response was:" + response);
            return response;
        } catch (IOException iox) {
            throw new CBusNetworkProbeFailedException("Probe failed " + iox.getMessage());
        }
    }

    /**
     * Wait for the given number of bytes and read them, skipping lower case letters and control characters
     */
    private String readSerialResponse(int length, int timeout) throws CBusNetworkException {
        // Polls every 50 ms, so a timeout of 500 gives 10 polls. Once length bytes are available
        // exactly that many are read; a skipped byte leaves a zero byte at its place rather than
        // shortening the string. A length of 0 returns an empty string on the first poll.
        int maxCount = timeout / 50;
        int count = 0;
        try {
            while (count++ < maxCount) {
                if (pciInput.available() >= length) {
                    byte[] buffer = new byte[length];
                    try {
                        for (int b = 0; b < length; b++) {
                            byte replyByte;
                            // Bytes inside the 97 to 122 range and bytes below 48 are not copied.
                            if (((replyByte = (byte) pciInput.read()) < 97 || replyByte > 122) && replyByte >= 48) {
                                buffer[b] = replyByte;
                            }
                        }
                        return new String(buffer);
                    } catch (IOException iox) {
                        throw new CBusNetworkException(iox.getMessage());
                    }
                }
                try {
                    Thread.sleep(50L);
                } catch (InterruptedException ix) {
                }
            }
        } catch (IOException iox) {
            throw new CBusNetworkException(iox.getMessage());
        }
        // Running out of polls throws; callers that want a soft failure catch it.
        throw new CBusNetworkException("No response/timeout");
    }

    /**
     * Transmit a C-Bus command to the PCI.
     */
    public void sendCommand(HexUtil command) throws CBusCommandException {
        // While the interface is neither running nor opening, only mirrored commands go through.
        // Others are dropped without an exception.
        if (!interfaceState.equals(stateRunning) && !interfaceState.equals(stateOpening) && !command.isMirrored()) {
            return;
        }
        // Counted only once past the state check, then marked as owned by this network.
        commandStats.increment("SendCommand");
        command.setOwner(this);
        // Fast-write commands are queued when a sender exists; only those flagged for a response
        // make the caller wait for confirmation and then go through the receiver's dispatch.
        if (command.isFastWrite()) {
            if (queues != null) {
                queues.queueCommand(command);
                if (command.isResponseFlagged()) {
                    command.bindThread();
                    command.waitForConfirm();
                    finishCommand(command);
                    if (reader != null) {
                        reader.dispatchReceived(command);
                    }
                }
            }
        } else if (busy && command.isAwaitConfirm()) {
            if (command.worker != null) {
                if (queues != null) {
                    queues.queueCommand(command);
                }
            } else {
                command.bindThread();
                if (queues != null) {
                    queues.queueCommand(command);
                    command.waitForConfirm();
                    finishCommand(command);
                }
                if (reader != null) {
                    reader.dispatchReceived(command);
                }
                if (command.isConfirmed()) {
                    processResponse(new CBusCommand(command.getCommandString(), this, command.getPackets()));
                }
            }
        } else if (!command.isResponded()) {
            if (queues != null) {
                if (queues.sendFastPci(command, false)) {
                    processResponse(new CBusCommand(command.getCommandString(), this, command.getPackets()));
                    return;
                }
                throw new CBusCommandException("Could not send command.");
            }
        } else if (command.worker != null) {
            if (queues != null) {
                queues.queueCommand(command);
            }
        } else {
            command.bindThread();
            if (queues != null) {
                queues.queueCommand(command);
                command.waitForResponse();
                finishCommand(command);
            }
            if (reader != null) {
                reader.dispatchReceived(command);
            }
        }
    }

    final void commandQueued() {
    }

    private void finishCommand(HexUtil command) {
        if (command == null) {
            return;
        }
        command.isConfirmed();
        command.isComplete();
    }

    public final synchronized void checkPciBeforeRetry(HexUtil command) {
        // Only auto-completing commands whose retry count has reached pciCheckRetries trigger the
        // check; with the limit at 2, the second and later retries do. The method is synchronized
        // on this network, so checks do not overlap.
        if (pciCheckRetries > 0 && command.autoComplete && command.retries >= pciCheckRetries) {
            SysEvent.log(9, 759, signature,
                    "Checking PCI before retrying command (" + command.label + command.getPacketCode() + ")");
            CBusBaseNetwork network;
            if ((network = findRootNetwork()) != null) {
                // The address query goes to the root network without waiting, retries or a result
                // check; send failures are ignored.
                PciAddressCommand task = new PciAddressCommand();
                task.context = command.context;
                task.setNetwork(network);
                task.setWaitForReply(false);
                task.parameter = 0;
                task.setTimeout(2000);
                task.setRetryEnabled(false);
                // Address the check to the PCI itself
                task.commandString = "\\46" + HexUtil.toHexByte(getPciAddress()) + "00" + task.commandString;
                try {
                    task.send();
                } catch (CBusCommandException biox) {
                }
                // The sender's lastPrefix is cleared afterwards.
                if (this.queues != null) {
                    queues.lastPrefix = null;
                }
            }
        }
    }

    /**
     * Both need running threads; with no sender they do nothing.
     */
    public final void cancelCommands(AccessToken context) {
        if (context != null && queues != null) {
            queues.cancelForContext(context);
        }
    }

    public final void cancelCommand(HexUtil command) {
        if (command != null && queues != null) {
            queues.cancelCommand(command);
        }
    }

    public final String getInterfaceState() {
        return interfaceState;
    }

    public final CBusUnit getOrCreateUnit(int address) {
        // An empty slot triggers identification at the default level; the result can still be null
        // if that fails.
        if (getUnit(address) == null) {
            identifyUnitDefault(getNetworkCommand(), address);
        }
        return getUnit(address);
    }

    public final CBusUnit getUnit(int address) {
        // Out-of-range addresses return null instead of throwing.
        if (address >= 0 && address < maxUnits) {
            return units[address];
        }
        return null;
    }

    public final CBusUnit[] getUnits() {
        return units;
    }

    public final void ensureApplication(int address) {
        // Creates the application only for an empty, in-range slot; an existing one is left alone.
        if (address >= 0 && address < maxApplications && applications[address] == null) {
            applications[address] = O.createApplication(this, address);
        }
    }

    public final void logChecksumError(String reason) {
        SysEvent.log(2, 920, signature, "receive checksum error: " + reason);
    }

    /**
     * Verify a packet checksum
     */
    public final boolean verifyChecksum(String packet, int byteCount) {
        // packet holds hex pairs: byteCount+1 summed bytes followed by the checksum pair. For
        // '0102FD' with byteCount 1 the sum is 3, its two's complement is 253, and the pair FD is
        // 253, so the check passes.
        if (packet == null) {
            SysEvent.log(2, 920, signature, "receive checksum error: null response");
            return false;
        }
        if (packet.length() < (byteCount << 1) + 4) {
            SysEvent.log(2, 920, signature, "receive checksum error: response truncated");
            return false;
        }
        int checksumSeen;
        int sum;
        try {
            checksumSeen = HexUtil.parseHexByte(packet.substring((byteCount << 1) + 2, (byteCount << 1) + 4));
            sum = 0;
            for (int p = 0; p < byteCount + 1; p++) {
                sum += HexUtil.parseHexByte(packet.substring(p << 1, (p << 1) + 2));
            }
        } catch (NumberFormatException ne) {
            SysEvent.log(2, 920, signature, "receive checksum error: response garbled");
            return false;
        }
        // Two's complement of the byte sum
        int checkSum = ((sum & 0xff) ^ 0xff) + 1;
        // Masking after the +1 keeps a zero sum at 0: (0 ^ 0xff) + 1 is 256, which masks to 0.
        checkSum = checkSum & 0xff;
        if (checkSum != checksumSeen) {
            SysEvent.log(2, 920, signature, "receive checksum error: seen=" + Integer.toString(checksumSeen)
                    + "\texpected=" + Integer.toString(checkSum));
        }
        if (checkSum == checksumSeen) {
            return true;
        }
        return false;
    }

    public final String getNetworkNumber() {
        return networkNumber;
    }

    /**
     * Renames the network token in place if it exists, without touching the signature;
     * setNetworkNumberAndSave updates both.
     */
    public final void setNetworkNumber(String number) {
        this.networkNumber = number;
        if (this.networkCommand != null) {
            networkCommand.text = "Network " + this.networkNumber;
        }
    }

    public final int getNetworkId() {
        // Throws NumberFormatException for a number that is not an integer.
        return Integer.parseInt(networkNumber);
    }

    public final CBusBaseNetwork findRootNetwork() {
        // Walks up through parent bridges; null when a network on the way has no parent. The base
        // isRoot always answers true, so this returns the network itself unless a subclass answers
        // otherwise.
        if (isRoot()) {
            return this;
        }
        CBusBaseNetwork network = this;
        while (!network.isRoot()) {
            if ((network = network.findParentBridge()) == null) {
                return null;
            }
        }
        return network;
    }

    /**
     * Find the network holding the bridge that leads to this network
     */
    public final CBusBaseNetwork findParentBridge() {
        // Searches every other network's units for a bridge that is not active and whose unit
        // address equals this network's number; the first match is the parent. Null for a root
        // network or without a network manager.
        if (isRoot()) {
            return null;
        }
        if (project != null && project.getNetworkManager() != null) {
            int number = Integer.parseInt(networkNumber);
            for (CBusBaseNetwork candidate : project.getNetworkManager().networks) {
                if (candidate != this) {
                    for (int i = 0; i < maxUnits; i++) {
                        CBusUnit unit;
                        NetworkHandler bridge;
                        if ((unit = candidate.units[i]) instanceof NetworkHandler
                                && (bridge = (NetworkHandler) unit).getUnitAddress() == number && !bridge.isActive()) {
                            return candidate;
                        }
                    }
                }
            }
            return null;
        }
        return null;
    }

    private Vector<CBusBaseNetwork> getParentNetworks() {
        // Collects the chain from the nearest parent upward, stopping at a root or where a parent
        // cannot be found.
        Vector<CBusBaseNetwork> result = new Vector<>();
        CBusBaseNetwork network = this;
        while (!network.isRoot()) {
            if ((network = network.findParentBridge()) == null) {
                return result;
            }
            result.add(network);
        }
        return result;
    }

    /**
     * Get an option value from the options string, or null if it is not set
     */
    public final String getOption(String key) {
        // Options shorter than two characters hold nothing. Tokens are split on spaces,
        // semicolons, '=' and whitespace and read as name/value pairs with a case-insensitive
        // name: 'baud=9600;parity=none' gives 'none' for 'PARITY'. A name with no value after it
        // ends the search with null.
        if (options != null && options.length() >= 2) {
            StringTokenizer values = new StringTokenizer(options, " ;=\t\n\r\f");
            while (values.hasMoreTokens()) {
                String name = values.nextToken();
                if (!values.hasMoreTokens()) {
                    return null;
                }
                if (name.equalsIgnoreCase(key)) {
                    return values.nextToken();
                }
                values.nextToken();
            }
            return null;
        }
        return null;
    }

    public final String getOptions() {
        return options;
    }

    public final void addDeferredOperation(int type) {
        // Adds a code to deferredOps; failed opens add 841 and then 820.
        deferredOps.add(type);
    }

    public final int getDeferredOperationCount() {
        // Returns what take on deferredOps gives, not a size.
        return deferredOps.take();
    }

    /**
     * Release any units that are not on the network
     */
    public final void releaseUnusedUnits() {
        // Objects at addresses with no state are invalidated but stay in the array.
        for (int addr = 0; addr < maxUnits; addr++) {
            if (!unitStates.groups[addr].hasState()) {
                clearUnit(addr);
            }
        }
    }

    public final void clearUnit(int unitAddress) {
        // Invalidates the object and notifies observers; the slot keeps its object.
        CBusUnit thisUnit;
        if ((thisUnit = units[unitAddress]) != null) {
            thisUnit.invalidate();
            notifyStatusObservers(unitAddress);
        }
    }

    public final boolean identifyNewUnit(AccessToken tx, int unitAddress, String unitType, String unitVersion) {
        // The old object is dropped first, so identification creates a fresh one from the given
        // type and version at level 0. On success its error text and flags are cleared and it is
        // refreshed from the network.
        units[unitAddress] = null;
        boolean identified;
        CBusUnit unit;
        if ((identified = identifyUnitSafely(tx, unitAddress, unitType, unitVersion, 0, false))
                && (unit = units[unitAddress]) != null) {
            unit.errorText = "";
            unit.clearFlags();
            unit.updateFromNetwork(tx);
        }
        return identified;
    }

    public final void removeUnit(int unitAddress) {
        // No observers are told.
        units[unitAddress] = null;
    }

    public final boolean identifyUnitDefault(AccessToken tx, int unitAddress) {
        // Level 9 (identifyLevel) both identifies and syncs a newly created unit.
        return identifyUnitSafely(tx, unitAddress, null, null, identifyLevel, false);
    }

    public final boolean identifyUnitAtLevel(AccessToken tx, int unitAddress, int level) {
        return identifyUnitSafely(tx, unitAddress, null, null, level, false);
    }

    public final boolean identifyUnitLevelZero(AccessToken tx, int unitAddress) {
        return identifyUnitSafely(tx, unitAddress, null, null, 0, false);
    }

    private boolean identifyUnitWithType(AccessToken tx, int unitAddress, String unitType, String unitVersion) {
        return identifyUnitSafely(tx, unitAddress, unitType, unitVersion, 0, false);
    }

    private boolean identifyUnitSafely(AccessToken tx, int unitAddress, String unitType, String unitVersion,
            int level, boolean localOnly) {
        // Status observers are notified in the finally block, even when identification returns
        // false or throws.
        try {
            return identifyUnitInternal(tx, unitAddress, unitType, unitVersion, level);
        } finally {
            notifyStatusObservers(unitAddress);
        }
    }

    /**
     * Identify a unit on the network, creating it if it is not known yet
     */
    private boolean identifyUnitInternal(AccessToken tx, int unitAddress, String unitType, String unitVersion,
            int level) {
        int[] serial = null;
        SysEvent.log(SysEvent.debugLevel, SysEvent.debugCode, signature, "identifying unit at address: "
                + Integer.toString(unitAddress) + " with sync level: " + Integer.toString(level));
        try {
            // A known unit with a non-zero level is only synced to that level; identification
            // queries run when the slot is empty or the level is 0.
            if (units[unitAddress] != null && level > 0) {
                return syncUnitAtLevel(tx, unitAddress, level);
            }
            // Below a root network the type and version come from parameter queries and a missing
            // version becomes '0'. On a root network the version and serial come from an identify
            // command, and any missing answer returns false.
            if (!isRoot()) {
                if (unitType == null) {
                    UnitParameterCommand stat = new UnitParameterCommand();
                    stat.context = tx;
                    stat.setNetwork(this);
                    unitType = stat.getIdentifier(tx, this, unitAddress);
                }
                if (unitType == null) {
                    return false;
                }
                if (unitVersion == null) {
                    UnitParameterCommand stat = new UnitParameterCommand();
                    stat.context = tx;
                    stat.setNetwork(this);
                    unitVersion = stat.getVersion(tx, this, unitAddress);
                }
                if (unitVersion == null) {
                    unitVersion = "0";
                }
            } else {
                if (unitType == null) {
                    UnitParameterCommand mmi = new UnitParameterCommand();
                    mmi.context = tx;
                    mmi.setNetwork(this);
                    if ((unitType = mmi.getIdentifier(tx, this, unitAddress)) == null) {
                        return false;
                    }
                }
                if (unitVersion == null) {
                    UnitIdentifyCommand identify = new UnitIdentifyCommand();
                    identify.context = tx;
                    identify.setNetwork(this);
                    if (!identify.identify(unitAddress)) {
                        return false;
                    }
                    unitVersion = identify.version.trim();
                    serial = identify.serial;
                }
            }
            // Type and version are stored on the state slot even when a unit object already exists
            // there.
            CommandStatus status = unitStates.groups[unitAddress];
            status.primaryText = unitType;
            status.secondaryText = unitVersion;
            SysEvent.log(9, 733, signature, "address: " + Integer.toString(unitAddress) + " unit type: " + unitType
                    + " version: " + unitVersion);
            if (reportNewObjects) {
                SysEvent.log(3, 829, signature, "new cbus unit: address=" + Integer.toString(unitAddress) + " type="
                        + unitType + " version=" + unitVersion + " not defined for this network.");
            }
            boolean updated = true;
            // Only an empty slot gets a new object, synced to the requested level; an existing
            // object at level 0 counts as updated without change.
            if (units[unitAddress] == null) {
                if (updated = createUnitOfType(unitAddress, unitType, unitVersion)) {
                    updated = syncUnitAtLevel(tx, unitAddress, level);
                }
                notifyStatusObservers(unitAddress);
            }
            // A serial from the identify command is stored on whichever object ends up in the
            // slot.
            if (serial != null && units[unitAddress] != null) {
                units[unitAddress].setSerialNumber(serial);
            }
            if (!updated) {
                SysEvent.log(2, 831, signature, "error creating cbus unit: address=" + Integer.toString(unitAddress)
                        + " type=" + unitType + " version=" + unitVersion);
            }
            return updated;
        } catch (Exception ex) {
            // Any exception during identification is logged and reported as false.
            SysEvent.log(2, 831, signature, "error creating cbus unit: address=" + Integer.toString(unitAddress)
                    + " exception: " + ex);
            return false;
        }
    }

    private boolean syncUnitAtLevel(AccessToken tx, int unitAddress, int level) {
        // Level 0 means no sync and counts as success.
        if (level != 0) {
            return units[unitAddress].syncToLevel(tx, level);
        }
        return true;
    }

    private synchronized boolean createUnitOfType(int unitAddress, String unitType, String unitVersion) {
        // Synchronized so two threads cannot both fill the same slot; fails for an out-of-range
        // address, a type the factory cannot build, or an occupied slot.
        if (unitAddress >= 0 && unitAddress < maxUnits) {
            CBusUnit unit;
            if ((unit = CBusUnitSpecification.createUnit(this, unitAddress, unitType, unitVersion, null)) != null
                    && units[unitAddress] == null) {
                units[unitAddress] = unit;
                return true;
            }
            return false;
        }
        return false;
    }

    public final synchronized void createUnitWithSettings(int unitAddress, String unitType, String unitVersion,
            ProgramBlockList programBlocks, String properties) {
        // Silently ignores an out-of-range address or an occupied slot; program blocks are
        // attached before the unit is stored.
        if (unitAddress >= 0 && unitAddress < maxUnits) {
            if (units[unitAddress] != null) {
                return;
            }
            CBusUnit unit;
            if ((unit = CBusUnitSpecification.createUnit(this, unitAddress, unitType, unitVersion,
                    properties)) != null) {
                unit.setProgramBlocks(programBlocks);
                units[unitAddress] = unit;
            }
        }
    }

    /**
     * Move a unit to a new address on the network
     */
    final synchronized boolean readdressUnit(AccessToken tx, int oldUnit, int newUnit, boolean sync) {
        try {
            // Refused while an unravel runs. The validator performs the bus-side readdress with
            // the current retries, and the address it reports is the one used from here on.
            if (unraveller != null) {
                throw new CBusNetworkException("Unravel operation is in progress.");
            }
            ProjectNameValidator validator = new ProjectNameValidator(this, tx);
            ReaddressResult result;
            if (!(result = validator.readdress(oldUnit, newUnit, false, true, true, retries)).succeeded()) {
                return false;
            }
            int newAddress = result.newAddress;
            // The object moves to its new slot and learns its address, the old slot is cleared,
            // the state entries are swapped, and the PCI address follows if the PCI was the unit
            // moved.
            this.units[newAddress] = this.units[oldUnit];
            EventLogger.logUnit(signature);
            if (this.units[newAddress] != null) {
                this.units[newAddress].setAddress(newAddress);
            }
            this.units[oldUnit] = null;
            unitStates.swapGroups(oldUnit, newAddress);
            if (getPciAddress() == oldUnit) {
                setPciAddress(newAddress);
            }
            notifyStatusObservers(oldUnit);
            notifyStatusObservers(newUnit);
            return true;
        } catch (CBusNetworkException hnx) {
            // Any CBusNetworkException is logged and reported as false.
            SysEvent.log(4, 824, signature, "Unit Readdress error: " + hnx.getMessage());
            return false;
        }
    }

    public final void sendQueuedCommand(HexUtil command) {
        // Needs the receiver, so threads must be running; the command is dispatched and then
        // processed locally as a received reply.
        reader.dispatchReceived(command);
        processResponse(new CBusCommand(command.getCommandString(), this, command.getPackets()));
    }

    public final void sendTextCommand(String text, CBusUnitInfo destination) {
        // The text is wrapped as a command addressed to one destination unit and processed as if
        // received.
        processResponse(new CBusCommand(text, this, true, new CBusUnitInfo[]{destination}));
    }

    /**
     * Handle a response received from the network
     */
    public final void processResponse(CBusCommand command) {
        // Order matters below: each length check comes before the prefix tests it protects, and
        // several fixed prefixes are dropped before any decoding.
        String text = command.command;
        SysEvent.log(SysEvent.detailLevel, 734, signature,
                "response: " + command.rawCommand + " processed by network.");
        int length;
        if ((length = text.length()) <= 0) {
            return;
        }
        // Ignore confirmations and flags
        if (text.startsWith("~") || text.startsWith("@") || text.startsWith("1")) {
            return;
        }
        if (text.startsWith("!")) {
            SysEvent.log(4, 823, signature, "PCI busy indication");
            return;
        }
        if (length < 2) {
            return;
        }
        if (HexUtil.hasSpecialSuffix(text)) {
            return;
        }
        // A reply matching the header prefix is counted as orphaned; the unit from characters 2
        // and 3 is logged when it parses, and the receive queue contents are logged too.
        if (HexUtil.isHeaderPrefix(text)) {
            orphanedReplies++;
            if (command.command.length() >= 4) {
                try {
                    int unit = HexUtil.parseHexByte(command.command.substring(2, 4));
                    if (command.network != null) {
                        SysEvent.log(5, 840, command.network.signature, "Orphaned command reply for unit "
                                + Integer.toString(unit) + " (suggests unit address conflict)");
                    }
                } catch (Exception e) {
                }
            }
            SysEvent.log(9, 999, signature, describeQueue("rx"));
            return;
        }
        if (text.startsWith("32")) {
            return;
        }
        if (text.startsWith("3B")) {
            return;
        }
        if (text.startsWith("43")) {
            return;
        }
        if (length < 3) {
            return;
        }
        if (text.startsWith("\\06") || text.startsWith("\\46")) {
            return;
        }
        if (length < 4) {
            return;
        }
        // This prefix is handed to command.routeTo with this network and goes no further here.
        if (text.startsWith("\\03")) {
            command.routeTo(this);
            return;
        }
        // Every reply that reaches this point counts as a receive on the helper.
        this.helper.recordReceive();
        // This prefix carries a reply from the PCI itself: the first three characters are dropped
        // and the PCI address is the source.
        if (text.startsWith("\\05")) {
            command.reply = command.command.substring(3);
            processDecodedResponse(command, pciAddress);
            return;
        }
        // Replies with '5' as the second character need 12 characters, pass the checksum unless
        // they came from a bridge, and take the source unit from characters 2 and 3. For 14
        // characters byteCount is 5, a unit pair '0A' gives 10, and reply keeps the last 10
        // characters.
        if (text.charAt(1) == '5') {
            if (length < 12) {
                SysEvent.log(4, 824, signature, "unknown cbus response: " + text);
                return;
            }
            int byteCount = (text.length() - 4) / 2;
            if (!command.fromBridge && !verifyChecksum(text, byteCount)) {
                return;
            }
            int unitAddress;
            try {
                unitAddress = HexUtil.parseHexByte(text.substring(2, 4));
            } catch (NumberFormatException ne) {
                return;
            }
            command.reply = text.substring(4);
            processDecodedResponse(command, unitAddress);
            return;
        }
        // For this prefix the unit pair is cut out and the first two characters kept: '38' + '0A'
        // + rest becomes '38' + rest, from unit 10.
        if (text.startsWith("38")) {
            if (length < 12) {
                SysEvent.log(4, 824, signature, "unknown cbus response: " + text);
                return;
            }
            String expanded = text.substring(0, 2) + text.substring(4, text.length());
            int unitAddress;
            try {
                unitAddress = HexUtil.parseHexByte(text.substring(2, 4));
            } catch (NumberFormatException ne) {
                return;
            }
            command.reply = expanded;
            processDecodedResponse(command, unitAddress);
            return;
        }
        // Anything else is logged as unknown.
        SysEvent.log(4, 824, signature, "unknown response: " + text);
    }

    public final ApplicationGroup getGroup(int app, int group, int unitAddress) {
        // The unit address is not used; the group is looked up in the application with -1 as the
        // second argument.
        if (app >= 0 && app < maxApplications) {
            CBusApplication application;
            if ((application = applications[app]) != null) {
                return application.findTerminalAt(group, -1);
            }
            return null;
        }
        return null;
    }

    private void processCommandResponse(CBusCommand command) {
        // Same handling as the branch in processResponse that takes replies from the PCI itself.
        command.reply = command.command.substring(3);
        processDecodedResponse(command, pciAddress);
    }

    private void processCbusResponse(CBusCommand command) {
        // Same decoding as processResponse's second-character '5' branch, but requiring 14
        // characters.
        String text;
        if ((text = command.command).length() < 14) {
            SysEvent.log(4, 824, signature, "unknown cbus response: " + text);
            return;
        }
        int byteCount = (text.length() - 4) / 2;
        if (!command.fromBridge && !verifyChecksum(text, byteCount)) {
            return;
        }
        int unitAddress;
        try {
            unitAddress = HexUtil.parseHexByte(text.substring(2, 4));
        } catch (NumberFormatException ne) {
            return;
        }
        command.reply = text.substring(4);
        processDecodedResponse(command, unitAddress);
    }

    /**
     * Dispatch an application level reply, following bridges to the network it came from
     */
    public final void processDecodedResponse(CBusCommand command, int unitAddress) {
        // reply starts with an application byte and a hop count. Counts 1 to 6 mean a bridged
        // reply with a bridge address byte after them; for each hop the bridge network is found,
        // the address byte removed, the count lowered by one and the loop repeats on that network.
        CBusBaseNetwork network = this;
        String reply;
        int application;
        int headerLength;
        while (true) {
            if (command == null) {
                return;
            }
            if ((reply = command.reply) == null) {
                return;
            }
            if (reply.length() < 6) {
                SysEvent.log(4, 824, network.signature, "unknown response: " + reply);
                return;
            }
            try {
                application = HexUtil.parseHexByte(reply.substring(0, 2));
            } catch (NumberFormatException ne) {
                SysEvent.log(4, 824, network.signature, "unknown response: " + reply);
                return;
            }
            // For application 255 only the four listed codes in the third byte get through;
            // anything else is dropped silently.
            if (application == 255 && !reply.substring(4, 6).equals("03") && !reply.substring(4, 6).equals("04")
                    && !reply.substring(4, 6).equals("13") && !reply.substring(4, 6).equals("16")) {
                return;
            }
            int hops;
            try {
                hops = HexUtil.parseHexByte(reply.substring(2, 4));
            } catch (NumberFormatException ne) {
                SysEvent.log(4, 824, network.signature, "unknown response: " + reply);
                return;
            }
            // No hops: the header is two bytes (4 characters) and the reply belongs to the current
            // network.
            if (hops <= 0 || hops >= 7) {
                headerLength = 4;
                break;
            }
            int bridgeAddress;
            try {
                bridgeAddress = HexUtil.parseHexByte(reply.substring(4, 6));
            } catch (NumberFormatException ne) {
                SysEvent.log(4, 824, network.signature, "unknown response: " + reply);
                return;
            }
            headerLength = 6;
            // Phantom bridges are created on demand unless network.auto-phantom-bridge says
            // otherwise; a failure to resolve is logged and the reply stays on the current network
            // with the 6-character header.
            boolean autoPhantom = network.getConfigValue("network.auto-phantom-bridge", "yes")
                    .equalsIgnoreCase("yes");
            CBusBaseNetwork bridged = null;
            try {
                bridged = network.findBridgedNetwork(unitAddress, autoPhantom);
            } catch (CBusNetworkException cx) {
                SysEvent.log(4, 824, network.signature, "error resolving bridge unit address " + unitAddress + ": "
                        + cx.getMessage());
            }
            if (bridged == null) {
                break;
            }
            // Strip one hop and pass the reply on to the bridged network
            command.reply = reply.substring(0, 2) + HexUtil.toHexByte(hops - 1) + reply.substring(6, reply.length());
            // Example: a reply '38010C' + payload from bridge unit 5 on network 254, with network
            // 20 behind that bridge, becomes '38', a hop byte of 0, then the payload, from unit 12
            // on network 20; the next turn sees no hops and handles application 56 there.
            unitAddress = bridgeAddress;
            network = bridged;
        }
        CBusApplication handler;
        // The handler is created on demand; an application number still without a handler is
        // logged.
        if ((handler = network.getApplication(application, true)) == null) {
            SysEvent.log(4, 832, network.signature,
                    "Response for unknown application address=" + Integer.toString(application));
            return;
        }
        // The handler gets the payload after the header, with the source unit and the command's
        // unit list.
        handler.handleResponse(reply.substring(headerLength, reply.length()), unitAddress, command.units);
        // The routed flag keeps a command from being forwarded twice. A reply from the local PCI
        // unit is forwarded only when that unit reports isLocalSal; forwarding goes to every
        // bridge handler on the final network.
        if (network.applicationConnect && !command.routed) {
            boolean forward = true;
            if (unitAddress >= 0 && unitAddress < maxUnits && network.units[unitAddress] instanceof PciLocal
                    && unitAddress == network.getPciAddress()) {
                forward = ((PciLocal) network.units[unitAddress]).isLocalSal();
            }
            if (forward) {
                command.routed = true;
                for (int u = 0; u < maxUnits; u++) {
                    if (network.units[u] instanceof NetworkHandler) {
                        ((NetworkHandler) network.units[u]).sendCommand(application, command, unitAddress);
                    }
                }
            }
        }
    }

    public void setPciAddress(int address) {
        this.pciAddress = address;
    }

    public int getPciAddress() {
        return pciAddress;
    }

    public final void processResponseDefault(CBusCommand command) {
        // The source is the lowest active bridge address, or -1 without one.
        processDecodedResponse(command, findMasterIndex());
    }

    public final CBusApplication getDefaultApplication(boolean create) {
        // Never creates the application, whatever create says.
        return getApplication(defaultApplication, false);
    }

    public final CBusApplication getApplication(int appID, boolean create) {
        // In range and empty with create set, a new application is built and stored; out of range
        // gives null.
        if (appID >= 0 && appID < maxApplications) {
            if (applications[appID] == null && create) {
                applications[appID] = O.createApplication(this, appID);
            }
            return applications[appID];
        }
        return null;
    }

    private BusNetVar getApplicationVariable(int index) {
        if (applications[defaultApplication] != null) {
            return applications[defaultApplication].getNetVar(index);
        }
        return null;
    }

    private int getDefaultApplicationGroupCount() {
        if (applications[defaultApplication] != null) {
            return applications[defaultApplication].getCount();
        }
        return 0;
    }

    /**
     * Logs the state and interface state, then each application's and unit's own debug dump.
     */
    public final void dumpDebug() {
        SysEvent.log(3, 701, signature, "state=" + getStateName());
        SysEvent.log(3, 701, signature, "interface-state=" + interfaceState);
        for (int a = 0; a < maxApplications; a++) {
            if (applications[a] != null) {
                applications[a].dumpDebug();
            }
        }
        for (int u = 0; u < 256; u++) {
            if (units[u] != null) {
                units[u].dumpDebug();
            }
        }
    }

    private String getUnitAddressList() {
        // Comma-separated addresses with objects, for example '3,17'; empty when there are none.
        String result = "";
        for (int i = 0; i < maxUnits; i++) {
            if (units[i] != null) {
                result = result + Integer.toString(i) + ",";
            }
        }
        if (result.length() > 1) {
            return result.substring(0, result.length() - 1);
        }
        return result;
    }

    /**
     * Flags (1) for each unit address that has a unit in the tag database
     */
    public int[] getOnlineUnits() {
        // A fresh array on every call, all zeros when the tag database is missing, the network
        // number matches zero or several Network tags, or a tag error occurs. Units whose address
        // parses to 0..255 are flagged 1.
        int[] status = new int[CBusBaseNetwork.maxUnits];
        Arrays.fill(status, 0);
        CGateTagDatabase tagdb;
        if ((tagdb = project.getTagDatabase()) == null) {
            return status;
        }
        try {
            Vector networks = tagdb.findObjects(this.networkNumber);
            Vector<Network> rootNetworks = new Vector<>();
            for (Object o : networks) {
                if (o instanceof Network) {
                    rootNetworks.add((Network) o);
                }
            }
            if (rootNetworks.size() != 1) {
                return status;
            }
            Network netTag = rootNetworks.firstElement();
            Enumeration tagUnits = netTag.enumerateUnit();
            while (tagUnits.hasMoreElements()) {
                Unit unit;
                int unitAddress;
                if ((unit = (Unit) tagUnits.nextElement()) != null
                        && (unitAddress = AddressResolver.parseNumber(unit.getAddress())) >= 0 && unitAddress <= 255) {
                    status[unitAddress] = 1;
                }
            }
            return status;
        } catch (TagException ex) {
            return status;
        }
    }

    public final String getUnitStatusName(int index) {
        // Categories are tried in the order new, missing, online, error, duplicate and the first
        // match wins, since they are not exclusive; each call reads the tag database again.
        Boolean isInDatabase = getOnlineUnits()[index] == 1;
        if (isUnitStatusMatch(index, statusNew, isInDatabase)) {
            return "new";
        }
        if (isUnitStatusMatch(index, statusMissing, isInDatabase)) {
            return "missing";
        }
        if (isUnitStatusMatch(index, statusOnline, isInDatabase)) {
            return "online";
        }
        if (isUnitStatusMatch(index, statusError, isInDatabase)) {
            return "error";
        }
        if (isUnitStatusMatch(index, statusDuplicate, isInDatabase)) {
            return "duplicate";
        }
        return "unknown";
    }

    public Boolean isUnitStatusMatch(int index, int filter, Boolean isInDatabase) {
        // new: present and not in the database. online: present, in the database, no success in
        // history. missing: not present but in the database. error and duplicate: in the database
        // with success in history, told apart by the flag. Presence means hasState on the
        // unitStates slot.
        CommandStatus state = unitStates.groups[index];
        switch (filter) {
            case statusNew:
                if (state.hasState() && !isInDatabase) {
                    return true;
                }
                break;
            case statusOnline:
                if (!state.hasSuccessInHistory() && state.hasState() && isInDatabase) {
                    return true;
                }
                break;
            case statusMissing:
                if (!state.hasState() && isInDatabase) {
                    return true;
                }
                break;
            case statusError:
                if (state.hasSuccessInHistory() && !state.flag && isInDatabase) {
                    return true;
                }
                break;
            case statusDuplicate:
                if (state.hasSuccessInHistory() && state.flag && isInDatabase) {
                    return true;
                }
                break;
            default:
                break;
        }
        return false;
    }

    private String getUnitAddressesWithStatus(int status) {
        // The database is read once per list, then each address is matched against it.
        int[] database = getOnlineUnits();
        String result = "";
        for (int i = 0; i < maxUnits; i++) {
            if (isUnitStatusMatch(i, status, Boolean.valueOf(database[i] == 1))) {
                result = result + Integer.toString(i) + ",";
            }
        }
        if (result.length() > 1) {
            return result.substring(0, result.length() - 1);
        }
        return result;
    }

    private void updateUnitStatuses() {
        // A list is logged the first time after a close and then only when it changes.
        for (int i = 0; i < unitStatusCount; i++) {
            String current = getUnitAddressesWithStatus(i);
            if (unitStatusValues[i] == null) {
                unitStatusValues[i] = current;
                SysEvent.log(7, 744, signature,
                        "Unit online status changed: " + unitStatusNames[i] + "=" + unitStatusValues[i]);
            } else if (!unitStatusValues[i].equals(current)) {
                unitStatusValues[i] = current;
                SysEvent.log(7, 744, signature,
                        "Unit online status changed: " + unitStatusNames[i] + "=" + unitStatusValues[i]);
            }
        }
    }

    private String getApplicationAddressList() {
        // Comma-separated list of application numbers with objects.
        String result = "";
        for (int i = 0; i < maxApplications; i++) {
            if (applications[i] != null) {
                result = result + Integer.toString(i) + ",";
            }
        }
        if (result.length() > 1) {
            return result.substring(0, result.length() - 1);
        }
        return result;
    }

    public final CBusApplication[] getApplications() {
        return applications;
    }

    private String getDefaultApplicationGroups() {
        // Label of the default application, or an empty string.
        String result = "";
        CBusApplication app;
        if ((app = applications[defaultApplication]) != null) {
            result = app.getLabel();
        }
        return result;
    }

    public final void runDefaultApplication(boolean run, ResponseListener progress) throws MethodNotFoundException {
        // Does nothing when there is no default application.
        CBusApplication app;
        if ((app = applications[defaultApplication]) != null) {
            app.handleRequest(run, progress);
        }
    }

    private void rampGroups(StringTokenizer paramList, ResponseListener progress) throws MethodException {
        // Throws instead of doing nothing when there is no default application.
        CBusApplication app;
        if ((app = applications[defaultApplication]) != null) {
            app.handleTokens(paramList, progress);
            return;
        }
        throw new MethodException("No default application to ramp groups in");
    }

    /**
     * Describe the contents of the transmit ("tx") or result queue
     */
    public String describeQueue(String queue) {
        // 'tx' in any case picks the transmit queue and any other text the result queue; null when
        // the threads are stopped.
        if (this.queues != null) {
            CommandQueue target;
            if (queue.equalsIgnoreCase("tx")) {
                target = queues.txQueue;
            } else {
                target = queues.resultQueue;
            }
            if (target != null) {
                return target.describe();
            }
            return "[queue not available]";
        }
        return null;
    }

    public int getOnlineUnitCount() {
        return onlineUnitCount;
    }

    private int countUnits() {
        // Counts objects, not addresses marked present in unitStates.
        int unitCount = 0;
        for (int u = 0; u < maxUnits; u++) {
            if (units[u] != null) {
                unitCount++;
            }
        }
        return unitCount;
    }

    public final void setBusy(boolean busy) {
        this.busy = busy;
    }

    protected final boolean isBusy() {
        return busy;
    }

    public final boolean isSpeedWrite() {
        return speedWrite;
    }

    public final String getInterfaceType() {
        return interfaceType;
    }

    public final String getInterfaceAddress() {
        return interfaceAddress;
    }

    /**
     * Monitor XON/XOFF characters when using local flow control
     */
    public final void onSerialChar(char cc) {
        // Acts only with local flow control and needs the sender to exist: one character turns
        // transmit on, the other turns it off; any other character is ignored.
        if (localFlowControl) {
            if (cc == '\u0011') {
                queues.txEnabled = true;
                return;
            }
            if (cc == '\u0013') {
                queues.disableTransmit();
            }
        }
    }

    public final void onSerialChars(char[] ca) {
        // Needs at least two characters and a running sender. The sender's lastPrefix is cleared
        // unless the second character is '.', and transmit is enabled when the first character
        // equals its echo character.
        CBusSender sender = queues;
        if (ca[1] != '.') {
            sender.lastPrefix = null;
        }
        if (ca[0] == sender.echoChar) {
            sender.txEnabled = true;
        }
    }

    /**
     * Receive notification that the C-Bus PCI has just powered up
     */
    public final void onPowerUp(AccessToken tx) {
        // Each application is told to sync; then, if the PCI address is known and its unit is a
        // PciLocal, the PCI is re-initialised and the subclass hook runs.
        SysEvent.log(3, 852, signature, "C-Bus Network Powerup Detected");
        for (int app = 0; app < maxApplications; app++) {
            CBusApplication application;
            if ((application = applications[app]) != null) {
                application.sync();
            }
        }
        int pciAddr;
        if ((pciAddr = getPciAddress()) < 0) {
            return;
        }
        CBusUnit pciUnit;
        if ((pciUnit = units[pciAddr]) instanceof PciLocal) {
            ((PciLocal) pciUnit).reinitialisePci(tx);
            onUnitsChanged();
        }
    }

    /**
     * Request a recheck of the PCI in about six seconds
     */
    public final void requestReconnect() {
        // Acted on by runStateMachine only while the interface sits at its target state.
        reconnectPending = true;
        reconnectTime = System.currentTimeMillis() + 6000L;
    }

    /**
     * Check for a change in PCI address
     */
    private void checkPciChange(AccessToken tx) {
        // Runs only with a known PCI address; a failed detectPci ends the check quietly. An
        // address change is logged, and the PCI unit at the new address, if a PciLocal, reacts to
        // the change before the subclass hook runs.
        int oldAddr;
        if ((oldAddr = getPciAddress()) < 0) {
            return;
        }
        try {
            detectPci(tx);
        } catch (CBusNetworkException bnx) {
            return;
        }
        int newAddr;
        if ((newAddr = getPciAddress()) < 0) {
            return;
        }
        if (newAddr != oldAddr) {
            SysEvent.log(3, 853, signature,
                    "PCI parameter change detected (address changed from " + oldAddr + " to " + newAddr + ")");
        }
        CBusUnit pciUnit;
        if ((pciUnit = units[newAddr]) instanceof PciLocal) {
            ((PciLocal) pciUnit).onPciParameterChange(tx);
            onUnitsChanged();
        }
    }

    /**
     * Unravel a single unit address if one is given, otherwise the whole network
     */
    public final boolean unravel(StringTokenizer tokens, ResponseListener listener) {
        // A first token selects one unit address 0..255; a bad or out-of-range token is reported
        // on the listener and returns false. With no token the whole network is unravelled.
        if (listener == null) {
            listener = new ResponseListener((CBusUnitInfo) null);
        }
        if (tokens != null && tokens.hasMoreTokens()) {
            int address;
            try {
                address = Integer.parseInt(tokens.nextToken());
            } catch (NumberFormatException e) {
                listener.setLabel("Unravel: bad unit address");
                return false;
            }
            if (address >= 0 && address < maxUnits) {
                return unravelUnit(getContext(listener), address, listener);
            }
            listener.setLabel("Unravel: bad unit address");
            return false;
        }
        return unravelAll(listener);
    }

    public abstract boolean unravelAll(ResponseListener progress);

    public final void unravelNetwork(ResponseListener listener, boolean quick) throws CBusNetworkException {
        // The unraveller field doubles as the in-progress flag and makes readdressUnit refuse
        // during the run; it is cleared in finally whatever happens.
        if (this.unraveller != null) {
            throw new CBusNetworkException("Unravel operation already in progress.");
        }
        this.unraveller = new CBusNetworkUnraveller(this, listener);
        try {
            this.unraveller.unravel(null, quick);
        } finally {
            this.unraveller = null;
        }
    }

    public final void unravelUnits(ResponseListener listener, Vector<Integer> restrictUnits, boolean quick)
            throws CBusNetworkException {
        // Same as unravelNetwork, limited to the given addresses.
        if (unraveller != null) {
            throw new CBusNetworkException("Unravel operation already in progress.");
        }
        unraveller = new CBusNetworkUnraveller(this, listener);
        try {
            unraveller.unravel(restrictUnits, quick);
        } finally {
            unraveller = null;
        }
    }

    private boolean unravelUnit(AccessToken tx, int unitAddress, ResponseListener listener) {
        // Syncs units without creating them, moves whatever is at the address to a free one, then
        // scans the address in passes; a move failure is counted but does not stop the scan.
        int failures = 0;
        if (!syncUnits(tx, null, false)) {
            listener.setLabel("Unravel: initial mmi failed");
            return false;
        }
        listener.setLabel("Unravel: moving top unit");
        if (!moveUnitToFree(tx, unitAddress, listener, -1)) {
            failures++;
        }
        listener.setLabel("Unravel: scanning unit " + Integer.toString(unitAddress));
        for (int pass = 0; pass < 3; pass++) {
            if (isOperationOver(listener)) {
                listener.setLabel("Unravel: stopped by command.");
                return false;
            }
            // Each pass polls the address with 128 plus the pass number, collecting up to two
            // replies within 2 s; a send exception is printed to standard error and the reply
            // count still decides.
            PollCommand poll = new PollCommand();
            poll.setTarget(unitAddress, pass + 128);
            poll.context = tx;
            poll.setNetwork(this);
            poll.setMaxReplies(2);
            poll.setCollectReplies(true);
            poll.setTimeout(2000);
            try {
                poll.send();
            } catch (Exception e) {
                System.err.println("Exception:" + e + "\n");
            }
            // Two replies mean another unit still answers at the address: it is moved and the pass
            // counter reset, so the scan continues until a run of passes sees no duplicate.
            if (poll.getReplyCount() > 1) {
                listener.setLabel("Unravel: duplicate found, fixing");
                if (!moveUnitToFree(tx, unitAddress, listener, -1)) {
                    failures++;
                }
                pass = 0;
            }
        }
        // A unit left at 255 is moved as well.
        if (unitAddress == 255 && getUnit(255) != null) {
            moveUnitToFree(tx, 255, listener, -1);
        }
        // True only when no move failed.
        if (failures == 0) {
            return true;
        }
        return false;
    }

    public final void reidentifyUnit(AccessToken tx, int unitAddress) throws CBusNetworkException {
        // Throws when identification fails; otherwise the unit is refreshed from the network and
        // observers are told.
        if (!identifyUnitLevelZero(tx, unitAddress)) {
            throw new CBusNetworkException("identify unit failed");
        }
        CBusUnit unit;
        if ((unit = units[unitAddress]) != null) {
            unit.updateFromNetwork(tx);
            notifyStatusObservers(unitAddress);
        }
    }

    /**
     * Readdress the unit at the given address to the first free address
     */
    private boolean moveUnitToFree(AccessToken tx, int unitAddress, ResponseListener listener, int clearLevel) {
        // The free address is picked first. After the readdress, units are synced without creation
        // and both slots cleared and re-identified; a stop request is checked before the
        // readdress, after it, and after the re-sync.
        int newAddress = findFreeAddress();
        if (isOperationOver(listener)) {
            listener.setLabel("Unravel: stopped by command.");
            return false;
        }
        listener.setLabel("Unravel: moving unit at " + Integer.toString(unitAddress) + " to "
                + Integer.toString(newAddress));
        if (!readdressUnit(tx, unitAddress, newAddress, true)) {
            listener.setLabel("Unravel: address change failed");
            return false;
        }
        if (isOperationOver(listener)) {
            listener.setLabel("Unravel: stopped by command.");
            return false;
        }
        syncUnits(tx, null, false);
        if (isOperationOver(listener)) {
            listener.setLabel("Unravel: stopped by command.");
            return false;
        }
        clearUnitAddressSlot(tx, newAddress);
        clearUnitAddressSlot(tx, unitAddress);
        listener.setLabel("Unravel: address changed");
        return true;
    }

    public final void clearUnitAddressSlot(AccessToken tx, int unitAddress) {
        // The object is always dropped; a new one is identified at the default level only if
        // unitStates shows a unit there.
        if (unitStates.groups[unitAddress].hasState()) {
            units[unitAddress] = null;
            identifyUnitDefault(tx, unitAddress);
        } else {
            units[unitAddress] = null;
        }
        notifyStatusObservers(unitAddress);
    }

    private void clearReservations() {
        for (int i = 0; i < maxUnits; i++) {
            unitReserved[i] = false;
        }
    }

    private void clearReservation(int unitAddress, boolean reserved) {
        unitReserved[unitAddress] = false;
    }

    private int findFreeAddress() {
        // Starts at 1, so 0 is never handed out; an address is free with no object, no state and
        // no reservation. Objects at 1 and 2 and a state at 3 give 4; -1 when none is free.
        for (int i = 1; i < maxUnits; i++) {
            if (units[i] == null && !unitStates.groups[i].hasState() && !unitReserved[i]) {
                return i;
            }
        }
        return -1;
    }

    protected final int findMasterIndex() {
        // Lowest address whose object is an active bridge, -1 when none.
        for (int i = 0; i < maxUnits; i++) {
            if (units[i] != null && units[i] instanceof NetworkHandler && ((NetworkHandler) units[i]).isActive()) {
                return i;
            }
        }
        return -1;
    }

    public final int getLocalAddress() {
        // PCI address when known, otherwise the active bridge address, which may be -1.
        int pciAddr;
        if ((pciAddr = getPciAddress()) < 0) {
            return findMasterIndex();
        }
        return pciAddr;
    }

    public final Project getProject() {
        return project;
    }

    public final String getProjectName() {
        if (this.project != null) {
            return project.name3;
        }
        return null;
    }

    private boolean isQuickDetect() {
        return quickDetectProperty.value;
    }

    private boolean isAutoUnravel() {
        return autoUnravelProperty.value;
    }

    private int getMasterIndex() {
        return findMasterIndex();
    }

    public void clearConnected(boolean started) {
        // started is not used; only the flag is cleared.
        connected = false;
    }

    /** Hook for a subclass to keep state of its own across a save and restore of the network. */
    protected void saveLeafState() {
    }

    /** Hook for a subclass to bring back what saveLeafState kept. */
    protected void restoreLeafState() {
    }

    private void setPendingCheck(boolean pending) {
        this.pendingCheck = pending;
    }

    private boolean isPendingCheck() {
        return pendingCheck;
    }

    public final CBusApplication getApplicationAt(int address) {
        return applications[address];
    }

    public final void setGroupLevel(int unitAddress, int level) {
        unitStates.setGroupLevel(unitAddress, level);
    }

    public final void clearUnitLevels(int unitAddress) {
        unitStates.clearLevels(unitAddress);
    }

    public final void updateOnlineUnitCount() {
        onlineUnitCount = unitStates.countActiveGroups();
    }

    /**
     * Set the retry count, returning the previous value
     */
    public final int setRetries(int retries) {
        int previous = this.retries;
        this.retries = retries;
        return previous;
    }

    public final void setProjectName(AccessToken tx, byte[] compressedName) throws CBusNetworkException {
        // The compressed name must be exactly 6 bytes; it is written to the first unit findUnit
        // identifies.
        if (compressedName.length != 6) {
            throw new CBusNetworkException("bad compressed name");
        }
        CBusUnit unit;
        if ((unit = findUnit(tx)) == null) {
            throw new CBusNetworkException("Can't find unit to set project name in");
        }
        unit.setProjectName(tx, compressedName);
    }

    /**
     * Resolve an address below this network: "p/unit[/terminal]" or "application[/group...]"
     */
    @Override
    public final void resolve(StringTokenizer addressInfo, boolean phantom, EntityList result, boolean create,
            String options) throws AddressParseException {
        // Forms handled: no tokens gives the network itself; 'p/<unit>' or the phantom flag
        // selects a unit, optionally followed by one terminal token; '<application>' with optional
        // further tokens selects groups. For example 'p/12' gives unit 12 and '~' the default
        // application.
        boolean isPhantom = phantom;
        String unitItem = "";
        String appItem = "";
        String first;
        try {
            if ((first = addressInfo.nextToken()).equalsIgnoreCase("p")) {
                isPhantom = true;
                first = addressInfo.nextToken();
            }
        } catch (NoSuchElementException nsex) {
            result.add(this);
            return;
        }
        // The first token is a unit address in phantom form and an application address otherwise.
        if (isPhantom) {
            unitItem = first;
        } else {
            appItem = first;
        }
        String second;
        try {
            second = addressInfo.nextToken();
        } catch (NoSuchElementException nsx) {
            if (isPhantom) {
                resolvePhantomHandler(unitItem, result, create, options);
                return;
            }
            resolveApplication(appItem, result, create);
            return;
        }
        if (isPhantom) {
            // A phantom address allows exactly one token after the unit; more is a syntax error.
            if (addressInfo.hasMoreTokens()) {
                throw new AddressSyntaxException("syntax error");
            }
            resolvePhantomTerminal(unitItem, second, result, create, options);
            return;
        }
        resolveApplicationTerminal(appItem, second, addressInfo, result, create, options);
    }

    private void resolvePhantomHandler(String item, EntityList result, boolean create, String options)
            throws AddressSyntaxException, CanNotCreateException, DoesNotExistException {
        // '*' lists every unit object and cannot be combined with create. Otherwise the address
        // must be 0..255; a missing unit can be created only when options hold exactly two
        // '/'-separated parts, type and version, and the new unit is synced to level 9.
        if (item.equals("*")) {
            if (create) {
                throw new CanNotCreateException("Can not create multiple units");
            }
            for (int u = 0; u < CBusBaseNetwork.maxUnits; u++) {
                if (units[u] != null) {
                    result.add(units[u]);
                }
            }
            return;
        }
        int thisAddr;
        try {
            thisAddr = AddressResolver.parseNumberInRange(item, 0, CBusBaseNetwork.maxUnits - 1);
        } catch (NumberFormatException pex) {
            throw new AddressSyntaxException("Bad unit address");
        }
        if (units[thisAddr] != null) {
            result.add(units[thisAddr]);
            return;
        }
        if (create) {
            StringTokenizer optionTokens;
            if ((optionTokens = new StringTokenizer(options, "/")).countTokens() != 2) {
                throw new CanNotCreateException("Bad arguments");
            }
            if (createUnitOfType(thisAddr, optionTokens.nextToken(), optionTokens.nextToken())) {
                units[thisAddr].syncToLevel(getNetworkCommand(), 9);
                result.add(units[thisAddr]);
                return;
            }
            throw new CanNotCreateException("Can not create unit");
        }
        throw new DoesNotExistException("Unit not found");
    }

    private void resolveApplication(String item, EntityList result, boolean create)
            throws AddressSyntaxException, CanNotCreateException, DoesNotExistException {
        // '*' lists every application and cannot be created; '~' is the default application; other
        // text must be a number 0..255. A missing application is created only with create set.
        if (item.equals("*")) {
            if (create) {
                throw new CanNotCreateException("Can not create multiple applications");
            }
            for (int a = 0; a < maxApplications; a++) {
                if (this.applications[a] != null) {
                    result.add(this.applications[a]);
                }
            }
            return;
        }
        int thisAddr;
        try {
            if (item.equals("~")) {
                thisAddr = this.defaultApplication;
            } else {
                thisAddr = AddressResolver.parseNumberInRange(item, 0, maxApplications - 1);
            }
        } catch (NumberFormatException pex) {
            throw new AddressSyntaxException("Bad application address");
        }
        if (this.applications[thisAddr] != null) {
            result.add(this.applications[thisAddr]);
            return;
        }
        if (create) {
            CBusApplication application = O.createApplication(this, thisAddr);
            this.applications[thisAddr] = application;
            result.add(application);
            return;
        }
        throw new DoesNotExistException();
    }

    private void resolveApplicationTerminal(String appItem, String item, StringTokenizer addressInfo,
            EntityList result, boolean create, String options) throws AddressParseException {
        // The application part is resolved first, possibly to several. With only the second token,
        // resolveAddress gets it; with one more, resolveAddressPair gets both; when tokens remain
        // after that, resolveAddressTokens also gets the tokenizer.
        EntityList applicationList = new EntityList();
        String nextItem = null;
        boolean hasMore = false;
        resolveApplication(appItem, applicationList, create);
        if (addressInfo.hasMoreTokens()) {
            nextItem = addressInfo.nextToken();
            if (addressInfo.hasMoreTokens()) {
                hasMore = true;
            }
        }
        Enumeration apps = applicationList.events.elements();
        while (apps.hasMoreElements()) {
            if (nextItem != null) {
                if (hasMore) {
                    ((CBusApplication) apps.nextElement()).resolveAddressTokens(item, nextItem, addressInfo, result,
                            create);
                    continue;
                }
                ((CBusApplication) apps.nextElement()).resolveAddressPair(item, nextItem, result, create);
                continue;
            }
            ((CBusApplication) apps.nextElement()).resolveAddress(item, result, create, options);
        }
    }

    private void resolvePhantomTerminal(String unitItem, String item, EntityList result, boolean create,
            String options) throws AddressSyntaxException, CanNotCreateException, DoesNotExistException {
        // Terminals are never created; each resolved unit resolves the terminal token into the
        // result.
        if (create) {
            throw new CanNotCreateException("Can not create terminal");
        }
        EntityList unitList = new EntityList();
        resolvePhantomHandler(unitItem, unitList, create, options);
        Enumeration parents = unitList.events.elements();
        while (parents.hasMoreElements()) {
            ((CBusUnit) parents.nextElement()).resolveTerminal(item, result);
        }
    }

    final int getRetries() {
        return retries;
    }

    public int getMaxRetries() {
        return retries;
    }

    private boolean isDisabled() {
        return disabled;
    }

    public void disable() {
        // Blocks fast start and marks opening as not allowed; an open interface is not closed by
        // this.
        disabled = true;
        allowFastStart = false;
        openAllowed = false;
    }

    /**
     * Look up a configuration value, first locally and then in the project
     */
    public final String getConfigValue(String key, String defaultValue) {
        // A parameter set on this network wins, then the project's value, then the default.
        ConfigItem item;
        if ((item = getConfigParameter(key)) != null) {
            return item.value;
        }
        if (project != null) {
            return project.getConfigValue(key, defaultValue);
        }
        return defaultValue;
    }

    public final boolean isOpenAllowed() {
        return openAllowed;
    }

    public final void setOpenAllowed(boolean allowed) {
        openAllowed = allowed;
    }

    private void setInterfaceState(String newState) {
        // A null state is ignored; a change is logged and recorded. Entering closed, or being set
        // to it again, clears the unit status lists.
        if (newState == null) {
            return;
        }
        if (!newState.equals(this.interfaceState)) {
            this.interfaceState = newState;
            SysEvent.log(7, 755, signature, "InterfaceState=" + newState + ", TargetState=" + targetState);
            EventLogger.logInterfaceState(signature, newState);
        }
        if (this.interfaceState.equals(stateClosed)) {
            for (int field = 0; field < 5; field++) {
                unitStatusValues[field] = null;
            }
        }
    }

    public final boolean changeState(int newState, String reason) {
        // The inherited lock is created if missing. The state change and its event log happen
        // under this object's monitor and the hook runs outside it; changes log at level 7,
        // repeats at level 9. newState must index stateNames.
        if (lock == null) {
            lock = new Object();
        }
        String previousValue;
        boolean stateChanged;
        synchronized (this) {
            previousValue = getStateName();
            if (stateChanged = super.setState(newState)) {
                EventLogger.logState(this);
            }
        }
        if (stateChanged) {
            onStateChanged(newState);
        }
        String newStateName = stateNames[newState];
        if (stateChanged) {
            SysEvent.log(7, 754, signature,
                    "State=" + newStateName + " Previous=" + previousValue + " Reason=" + reason);
        } else {
            SysEvent.log(9, 757, signature, "State=" + newStateName + " Previous=(unchanged) Reason=" + reason);
        }
        return stateChanged;
    }

    public void onStateChanged(int newState) {
        // States 1 and 3 clear the command failure streak.
        switch (newState) {
            case 1:
                resetCommandFailures();
                return;
            case 3:
                resetCommandFailures();
                break;
            default:
                break;
        }
    }

    @Override
    public final boolean setState(int newState) {
        return changeState(newState, null);
    }

    public final String getSyncState() {
        return syncState;
    }

    public final String getSyncSubState() {
        return syncSubState;
    }

    public abstract Date getNextSyncDate();

    public abstract void setNextSyncDate(Date date);

    public void setSyncState(String newValue) {
        // Case-insensitive, so a value differing only in case is neither stored nor logged.
        if (!syncState.equalsIgnoreCase(newValue)) {
            syncState = newValue;
            SysEvent.log(7, 756, signature, "SyncState=" + newValue);
        }
    }

    public final void setIdle() {
        setSyncState("idle");
    }

    public final void setSyncing() {
        setSyncState("syncing");
    }

    private void setSubStateIdle() {
        setSyncSubState("idle");
    }

    public final void setSyncSubState(String newValue) {
        if (!syncSubState.equalsIgnoreCase(newValue)) {
            syncSubState = newValue;
            SysEvent.log(7, 756, signature, "SyncSubState=" + newValue);
        }
    }

    private boolean isSyncing() {
        return syncState.equals("syncing");
    }

    public static int getMaxUnits() {
        return maxUnits;
    }

    /** Whether this object is the root network */
    public boolean isRoot() {
        // The base network is always a root; this decides identifyUnitInternal's query path and
        // ends findRootNetwork and findParentBridge at once.
        return true;
    }

    private void resetCommandFailures() {
        commandFailCount = 0;
        commandFailUnit = -1;
    }

    /**
     * Record a failure executing a command, changing state once the failure limit is reached
     */
    public final void recordCommandFailure(int unit, String reason) {
        // Failures on a unit different from the last one, or with no unit, add one; a repeat on
        // the unit just recorded resets the count to 0. With the limit at 3, failures on units 5,
        // 6 and 7 change the state to 4, while 5 then 5 leaves the count at 0.
        if (unit >= 0) {
            if (this.commandFailUnit != unit) {
                commandFailCount++;
                this.commandFailUnit = unit;
            } else {
                this.commandFailUnit = unit;
                commandFailCount = 0;
            }
        } else {
            commandFailCount++;
            this.commandFailUnit = -1;
        }
        SysEvent.log(9, 759, signature,
                "command-fail-count=" + commandFailCount + " unit=" + unit + " reason=" + reason);
        if (isFailureLimitReached()) {
            changeState(4, reason);
        }
    }

    public final boolean isFailureLimitReached() {
        // True once the count reaches the configured limit.
        if (commandFailCount >= commandsFailedLimit) {
            return true;
        }
        return false;
    }

    public final void onCommandComplete(boolean success) {
        // Any completion clears the streak; a success while in state 4 moves the network to state
        // 3.
        resetCommandFailures();
        if (success && isState(4)) {
            changeState(3, "Command sent OK");
        }
    }

    /**
     * Change the interface address; only allowed while the interface is closed
     */
    public final boolean setInterfaceAddress(String address) {
        // address must not be null. The same address returns true with no change; a different one
        // is accepted only when closed, after all objects are flushed, and a refused flush is
        // ignored.
        if (!address.equals(interfaceAddress)) {
            if (!interfaceState.equals(stateClosed)) {
                return false;
            }
            try {
                flushObjects((Object) this);
            } catch (CBusNetworkException e) {
            }
            interfaceAddress = address;
        }
        return true;
    }

    public final void setNetworkNumberAndSave(String number) {
        // Updates the signature before the number and token.
        signature.assign(number, project, false);
        setNetworkNumber(number);
    }

    public final String describe(boolean full) {
        // Full mode adds the project name, path and OID, and needs a project.
        StringBuffer buffer = new StringBuffer();
        if (full) {
            buffer.append("project=" + project.name3);
            buffer.append(" address=" + signature.getPath());
            String oid;
            if ((oid = signature.getFormatted()) == null) {
                oid = "";
            }
            buffer.append(" OID=" + oid + " ");
        }
        buffer.append("interfaceType=" + interfaceType);
        buffer.append(" interfaceAddress=" + interfaceAddress);
        buffer.append(" state=" + getStateName());
        buffer.append(" interfaceState=" + interfaceState);
        return buffer.toString();
    }

    public final void logDescription() {
        String description = describe(false);
        SysEvent.log(3, 704, signature, description);
    }

    public final int getAvailableInput() {
        // 0 when the stream reports an error; the stream must exist.
        try {
            return pciInput.available();
        } catch (IOException e) {
            return 0;
        }
    }

    public final GroupStateModel getUnitStates() {
        return unitStates;
    }

    /**
     * Static counterpart of getApplicationAddressList for a given network.
     */
    public static String getApplicationAddresses(CBusBaseNetwork network) {
        String result = "";
        for (int i = 0; i < maxApplications; i++) {
            if (network.applications[i] != null) {
                result = result + Integer.toString(i) + ",";
            }
        }
        if (result.length() > 1) {
            return result.substring(0, result.length() - 1);
        }
        return result;
    }

    public static String getNetworkNumberOf(CBusBaseNetwork network) {
        return network.networkNumber;
    }

    public static String getInterfaceStateOf(CBusBaseNetwork network) {
        return network.interfaceState;
    }

    /**
     * Static counterpart of getUnitAddressList for a given network.
     */
    public static String getUnitAddressesOf(CBusBaseNetwork network) {
        String result = "";
        for (int i = 0; i < maxUnits; i++) {
            if (network.units[i] != null) {
                result = result + Integer.toString(i) + ",";
            }
        }
        if (result.length() > 1) {
            return result.substring(0, result.length() - 1);
        }
        return result;
    }

    /**
     * Static counterpart of getDefaultApplicationGroups for a given network.
     */
    public static String getDefaultApplicationNameOf(CBusBaseNetwork network) {
        String result = "";
        CBusApplication app;
        if ((app = network.applications[network.defaultApplication]) != null) {
            result = app.getLabel();
        }
        return result;
    }

    /**
     * Gives access to a given network's private per-category address list.
     */
    public static String getUnitAddressesWithStatusOf(CBusBaseNetwork network, int status) {
        return network.getUnitAddressesWithStatus(status);
    }

    /**
     * Static counterpart of rampGroups, throwing when the network has no default application.
     */
    public static void rampGroupsOf(CBusBaseNetwork network, StringTokenizer paramList, ResponseListener progress)
            throws MethodException {
        CBusApplication app;
        if ((app = network.applications[network.defaultApplication]) != null) {
            app.handleTokens(paramList, progress);
            return;
        }
        throw new MethodException("No default application to ramp groups in");
    }
}
