/*
 * Explores one network on its own thread and records where it sits in the topology. A root node
 * comes from an interface spec, a child from a bridge unit found on its parent's network. run
 * opens and syncs the network, reads its serial and asks the explorer whether that network is
 * already known; for a new one it reports it and starts a child per remote bridge. The explorer
 * polls active, skips failed nodes, and uses parent, alternative and bridges to build paths and
 * trace tunnels.
 */
package unnamed;

import com.brinono.cgate.cbus.core.CBusBaseNetwork;
import com.brinono.cgate.cbus.core.CBusNetworkException;
import com.brinono.cgate.cbus.core.CBusNetworksException;
import com.brinono.cgate.cbus.core.CBusUnit;
import com.brinono.cgate.cbus.topology.TopologyException;
import com.brinono.cgate.cmd.Response;
import com.brinono.cgate.project.Project;

import java.util.Enumeration;
import java.util.StringTokenizer;
import java.util.Vector;

public final class TopologyNode extends ResponseListener implements Runnable {

	private int index = 0;
	private String interfaceSpec = null;
	Response response = null;
	private Project project = null;
	private TopologyExplorer explorer = null;
	private boolean infoOnly = false;
	/**
	 * True from construction until run ends, so the explorer waits even for a node whose thread
	 * has not yet started.
	 */
	boolean active = false;
	/**
	 * Set when opening, syncing or reading the network fails or a stop is requested; failed nodes
	 * are left out of reporting.
	 */
	boolean failed = false;
	CBusBaseNetwork network = null;
	private String networkName = null;
	private String address = null;
	private String type = null;
	private String options = null;
	String serial = null;
	/**
	 * Earlier node that reached the same network by another path; set instead of exploring it
	 * again.
	 */
	TopologyNode alternative = null;
	TopologyNode parent = null;
	NetworkHandler unit = null;
	boolean bridgesFound = false;
	/**
	 * Children keyed by bridge unit address, which must be in 0..255; filled only by a node that
	 * explored its own bridges.
	 */
	TopologyNode[] bridges = new TopologyNode[256];
	private Thread thread = null;
	private int unitId = -1;
	private AccessToken logger;

	public TopologyNode(int index,
						String interfaceSpec,
						Response response,
						Project project,
						TopologyExplorer explorer,
						boolean infoOnly) {
		super(response.createResultInfo());
		this.index = index;
		this.interfaceSpec = interfaceSpec;
		this.response = response;
		this.project = project;
		this.explorer = explorer;
		this.infoOnly = infoOnly;
		this.active = true;
	}

	/**
	 * Child reached through a bridge unit on the parent's network; type is fixed to bridge and the
	 * address is the unit's signature path, so openNetwork skips spec parsing.
	 */
	public TopologyNode(int index, TopologyNode parent, Project project,
			Response response, String address, NetworkHandler unit,
			TopologyExplorer explorer) {
		super(response.createResultInfo());
		this.index = index;
		this.parent = parent;
		this.project = project;
		this.response = response;
		this.type = "bridge";
		this.address = address;
		this.unit = unit;
		this.explorer = explorer;
		this.unitId = unit.getUnitAddress();
		this.active = true;
	}

	private AccessToken getLogger() {
		if (this.logger == null) {
			this.logger = new AccessToken("Explorer " + getPath());
		}
		return logger;
	}

	/**
	 * The thread is named //<project name3>/NET<index>.
	 */
	public final void start() {
		Project project = this.project;
		this.thread = new Thread(this, "//" + project.name3 + "/NET" + Integer.toString(index));
		this.thread.start();
	}

	public final boolean isActive() {
		return this.active;
	}

	/**
	 * Steps run in a fixed order: create, load configuration, open, sync units, read the serial.
	 * Every exit clears active; exits before reporting set failed, except the info-only, loop and
	 * alternative-path ones.
	 */
	@Override
	public final void run() {
		try {
			this.network = openNetwork();
		}
		catch (TopologyException ex) {
			if (infoOnly) {
				response.setPendingReply(408, "Can not open network" + " (" + ex.getMessage());
			}
			else {
				response.setPendingReply(472, "Can not open network" + ": " + networkName + " " + getPath() + " (" + ex.getMessage() + ")");
			}
			this.failed = true;
			this.active = false;
			return;
		}
		// Configuration is loaded before opening; a stop request seen here ends the node as
		// failed.
		this.network.loadConfiguration();
		if (isAborted()) {
			this.failed = true;
			this.active = false;
			return;
		}
		try {
			this.network.openNetwork(this);
		}
		catch (CBusNetworkException e) {
			if (infoOnly) {
				response.setPendingReply(408, "Can not open network" + " (" + e.getMessage());
			}
			else {
				response.setPendingReply(472, "Can not open network" + ": " + networkName);
			}
			this.failed = true;
			this.active = false;
			return;
		}
		boolean ok = network.syncUnits(getLogger(), null, false);
		if (!ok) {
			response.setPendingReply(473, "MMI failed" + ": " + networkName);
			this.active = false;
			this.failed = true;
			return;
		}
		// Info-only mode stops after one 305 reply with project name and online unit count; no
		// serial lookup or bridges follow.
		if (infoOnly) {
			String project = network.readProjectName(getLogger());
			if (project != null) {
				project = project.trim();
			}
			int units = network.getOnlineUnitCount();

			response.setPendingReply(305, "Project=" + project + " UnitCount=" + Integer.toString(units));
			this.active = false;
			return;
		}
		String serial = network.getProjectIdentifier(getLogger());
		if (serial == null) {
			response.setPendingReply(473, "No response from network" + ": " + networkName);
			this.active = false;
			this.failed = true;
			return;
		}
		if (isAborted()) {
			this.failed = true;
			this.active = false;
			return;
		}
		/*
		 * Do we know this one by that serial number?
		 */
		TopologyNode node = explorer.linkBySerial(this, serial);
		/*
		 * if any of my parents are that node then I must abort
		 * the exploration and the node linking process of this
		 * branch since a loop has been detected.
		 */
		TopologyNode parent = this.parent;
		// For a new serial, node is null and no ancestor can match. A match ends the node quietly,
		// with no 322 line and no alternative.
		while (parent != null) {
			if (parent == node) {
				this.active = false;
				return;
			}
			parent = parent.parent;
		}
		if (node != null) {
			/*
			 * we know this network so just note the alternative -
			 * this will be used during the reporting phase to
			 * retrieve bridge information
			 */
			this.alternative = node;
			response.setPendingReply(322, "Alternative Path Found " + this.alternative.networkName + " " + getPath());
			this.active = false;
			return;
		}
		else {
			response.setPendingReply(323, "Network Found " + networkName + " " + getPath());
		}
		/*
		 * report the serial number and bridges
		 */
		String s = this.serial;
		if (s == null) {
			s = "[unknown]";
		}
		response.setPendingReply(321, "Network Serial " + networkName + " " + s);
		Vector bridges = network.collectRemoteBridges(getLogger());
		response.setPendingReply(324, "Bridges Found " + networkName + " " + Integer.toString(bridges.size()));
		// Set once the list is in hand, so reporting knows this node owns its bridges array.
		this.bridgesFound = true;
		Enumeration en = bridges.elements();
		while (en.hasMoreElements()) {
			if (isAborted()) {
				this.failed = true;
				this.active = false;
				return;
			}
			CBusUnit unit = (CBusUnit) en.nextElement();
			// addNode lists and starts the child at once, so child threads run while this loop
			// goes on.
			TopologyNode newNode = this.explorer.addNode(this, (NetworkHandler)unit);
			if (unit == null) {
				continue;
			}
			this.bridges[unit.getUnitAddress()] = newNode;
		}
		// Cleared only after every child is listed, which the explorer's idle check relies on.
		this.active = false;
	}

	public final void close() {
		if (this.network != null) {
			try {
				this.network.closeNetwork((ResponseListener)null);
			}
			catch (CBusNetworkException cBusNetworkException) {
				// empty catch block
			}
		}
	}

	/**
	 * Names the network NET<index>. A root parses its spec as type@address with optional
	 * ;key=value options: modem@COM2;number=1;user=x gives type modem, address COM2 and options
	 * "number 1 user x ", while serial@COM1 leaves options null. Each error gets a reply (470, 408
	 * or 471) and is thrown for run to report.
	 */
	private CBusBaseNetwork openNetwork() throws TopologyException {
		this.networkName = "NET" + Integer.toString(index);
		if (parent == null) {
			/*
			 * parse interface specification
			 */
			this.type = null;
			this.address = null;
			StringTokenizer tokens = new StringTokenizer(interfaceSpec, "@");
			// StringTokenizer drops empty tokens, so serial@ or @COM1 give one token and are
			// rejected, as is a spec with a second @.
			if (tokens.countTokens() != 2) {
				response.setPendingReply(470, "Bad interface specification for " + networkName + " " + interfaceSpec);
				this.active = false;
				throw new TopologyException("bad interface specification");
			}
			this.type = tokens.nextToken();
			String addressAndOptions = tokens.nextToken();
			StringTokenizer optionTokens = new StringTokenizer(addressAndOptions, ";");
			if (optionTokens.countTokens() > 1) {
				this.address = optionTokens.nextToken();
				this.options = parseOptions(optionTokens);
			}
			else {
				this.address = addressAndOptions;
				this.options = null;
			}
		}
		/*
		 * get network controller
		 */
		DebugLogger networks = project.getNetworkManager();
		if (networks == null) {
			response.setPendingReply(408, "No network controller available");
			this.active = false;
			throw new TopologyException("No network controller available.");
		}
		/*
		 * create network
		 */
		try {
			return networks.createNetwork(networkName, type, address, options);
		}
		catch (CBusNetworksException cBusNetworksException) {
			response.setPendingReply(471, "Can not create network" + networkName + " " + interfaceSpec);
			this.active = false;
			this.failed = true;
			throw new TopologyException("Can not create network");
		}
	}

	/**
	 * Each token must split on = into exactly two non-empty parts, so a=b=c and a= are rejected;
	 * pairs join as "key value " with a trailing space.
	 */
	private String parseOptions(StringTokenizer optionTokens) throws TopologyException {
		String options = "";
		if (!optionTokens.hasMoreTokens()) {
			return null;
		}
		while (optionTokens.hasMoreTokens()) {
			StringTokenizer tokens = new StringTokenizer(optionTokens.nextToken(), "=");
			if (tokens.countTokens() != 2) {
				response.setPendingReply(470, "Bad interface specification for " + networkName + " " + interfaceSpec);
				this.active = false;
				this.failed = true;
				throw new TopologyException("bad interface specification");
			}
			options = options + tokens.nextToken() + " ";
			options = options + tokens.nextToken() + " ";
		}
		return options;
	}

	/**
	 * Reports only for a bridge node whose network has a master bridge. When both ends have the
	 * path flag and share all groups or the same first two entries, one BOTH line is sent;
	 * otherwise each flagged end gets a TO line with its own group. E.g. parent {255, 0} and child
	 * {56, 1}, both flagged, give "56, 1" toward the child and "ALL" toward the parent. Tunnels
	 * from either end follow.
	 */
	public final void reportConnections() {
		if (failed) {
			return;
		}
		boolean bridgesFound = this.bridgesFound;
		TopologyNode node = this;
		if (node.unit != null) {
			int[] group = node.unit.getGroups();
			boolean apEnabled = node.unit.hasPathFlag();
			int[] tunnel = node.unit.getActiveHops();
			if (!bridgesFound && node.alternative != null) {
				node.bridges = node.alternative.bridges;
			}
			if (node.network.masterBridge != null) {
				boolean reported = false;
				int[] parentGroup = node.network.masterBridge.getGroups();
				boolean parentAPEnabled = node.network.masterBridge.hasPathFlag();
				int[] parentTunnel = node.network.masterBridge.getActiveHops();
				if (parentAPEnabled && apEnabled) {
					if (parentGroup[0] == 255 && group[0] == 255) {
						node.response.setPendingReply(326, "Application Connect Found " + node.parent.getPath() + " BOTH " + node.getPath() + " ALL");
						reported = true;
					}
					else if (parentGroup[0] == group[0] && parentGroup[1] == group[1]) {
						node.response.setPendingReply(326, "Application Connect Found " + node.parent.getPath() + " BOTH " + node.getPath() + " " + TopologyNode.describeAddress(parentGroup));
						reported = true;
					}
				}
				if (!reported) {
					if (apEnabled) {
						node.response.setPendingReply(326, "Application Connect Found " + node.parent.getPath() + " TO " + node.getPath() + " " + TopologyNode.describeAddress(group));
					}
					if (parentAPEnabled) {
						node.response.setPendingReply(326, "Application Connect Found " + node.getPath() + " TO " + node.parent.getPath() + " " + TopologyNode.describeAddress(parentGroup));
					}
				}
				if (tunnel != null) {
					node.response.sendDebug("parent path length: " + Integer.toString(tunnel.length));
					node.reportTunnel(tunnel, group, node, node.parent);
				}
				if (parentTunnel != null) {
					node.response.sendDebug("parent path length: " + Integer.toString(parentTunnel.length));
					node.reportTunnel(parentTunnel, parentGroup, node.parent, node);
				}
			}
		}
	}

	/**
	 * Same reporting as reportConnections, but the caller says whether this node collected its own
	 * bridges, and it returns early without a master bridge.
	 */
	private void reportConnectionsFrom(boolean bridgesFound) {
		if (unit == null) {
			return;
		}
		int[] group = unit.getGroups();
		boolean apEnabled = unit.hasPathFlag();
		int[] tunnel = unit.getActiveHops();
		if (!bridgesFound && this.alternative != null) {
			bridges = this.alternative.bridges;
		}
		if (network.masterBridge == null) {
			return;
		}
		boolean reported = false;
		int[] parentGroup = network.masterBridge.getGroups();
		boolean parentAPEnabled = network.masterBridge.hasPathFlag();
		int[] parentTunnel = network.masterBridge.getActiveHops();
		if (parentAPEnabled && apEnabled) {
			if (parentGroup[0] == 255 && group[0] == 255) {
				response.setPendingReply(326, "Application Connect Found " + parent.getPath() + " BOTH " + getPath() + " ALL");
				reported = true;
			}
			else if (parentGroup[0] == group[0] && parentGroup[1] == group[1]) {
				response.setPendingReply(326, "Application Connect Found " + parent.getPath() + " BOTH " + getPath() + " " + TopologyNode.describeAddress(parentGroup));
				reported = true;
			}
		}
		if (!reported) {
			if (apEnabled) {
				response.setPendingReply(326, "Application Connect Found " + parent.getPath() + " TO " + getPath() + " " + TopologyNode.describeAddress(group));
			}
			if (parentAPEnabled) {
				response.setPendingReply(326, "Application Connect Found " + getPath() + " TO " + parent.getPath() + " " + TopologyNode.describeAddress(parentGroup));
			}
		}
		if (tunnel != null) {
			response.sendDebug("parent path length: " + Integer.toString(tunnel.length));
			reportTunnel(tunnel, group, this, parent);
		}
		if (parentTunnel != null) {
			response.sendDebug("parent path length: " + Integer.toString(parentTunnel.length));
			reportTunnel(parentTunnel, parentGroup, parent, this);
		}
	}

	/**
	 * 255 in the first entry means all groups; otherwise the first two entries are joined, e.g.
	 * {56, 3} gives "56, 3".
	 */
	static String describeAddress(int[] address) {
		if (address[0] == 255) {
			return "ALL";
		}
		return Integer.toString(address[0]) + ", " + Integer.toString(address[1]);
	}

	@Override
	public final void setLabel(String text) {
		if (response != null) {
			response.sendDebug(text);
		}
	}

	public final String getSerial() {
		return this.serial;
	}

	public final void setSerial(String serial) {
		this.serial = serial;
	}

	private String getNetworkName() {
		return this.networkName;
	}

	/**
	 * A root's path is its spec address; a child appends its parent's network name and its own
	 * unit id, e.g. root COM1 on NET0 with a bridge at unit 5 gives COM1/NET0-u5.
	 */
	public final String getPath() {
		if (this.parent == null) {
			return this.address;
		}
		return this.parent.getPath() + "/" + this.parent.networkName + "-u" + Integer.toString(unitId);
	}

	private TopologyNode getParent() {
		return this.parent;
	}

	/**
	 * Resolves each hop from source as a bridge through findBridge and reports nothing if a hop is
	 * unknown. E.g. tunnel {12, 7} goes from source to its bridge 12, then to that node's bridge
	 * 7, and the 325 line runs from destination to that last node. An empty list ends at source
	 * itself.
	 */
	void reportTunnel(int[] tunnel, int[] group, TopologyNode source, TopologyNode destination) {
		TopologyNode tNode = source;
		int i = 0;
		while (i < tunnel.length) {
			int node = tunnel[i];
			if (tNode == null) {
				return;
			}
			tNode = tNode.findBridge(node);
			++i;
		}
		if (tNode == null) {
			return;
		}
		response.setPendingReply(325, "Tunnelling Found " + destination.getPath() + " TO " + tNode.getPath() + " " + TopologyNode.describeAddress(group));
	}

	/**
	 * Follows the alternative chain to the node that explored the network, since only it filled
	 * bridges; null means no bridge was found at that address.
	 */
	private TopologyNode findBridge(int bridge) {
		TopologyNode tNode = this;
		while (tNode.alternative != null) {
			tNode = tNode.alternative;
		}
		return tNode.bridges[bridge];
	}

	private TopologyNode[] getBridges() {
		return this.bridges;
	}

	/**
	 * A stop requested on the response ends run at its checkpoints.
	 */
	private boolean isAborted() {
		return (this.response != null && this.response.stopRequested);
	}
}
