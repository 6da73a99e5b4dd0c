/*
 * Runs one whole topology exploration and reports it through a single response. explore creates
 * and starts a temporary project, builds one node per interface spec and starts each node's
 * thread. Node threads add more nodes through addNode, linkBySerial and nextIndex, so the node
 * list, the counter and the serial lookup are shared across threads. The calling thread polls
 * until every node is idle, then reports connections and tunnels, closes the networks and stops
 * and releases the project.
 */
package unnamed;

import com.brinono.cgate.cbus.core.CBusNetworkException;
import com.brinono.cgate.cbus.topology.TopologyException;
import com.brinono.cgate.cmd.Response;
import com.brinono.cgate.project.Project;
import com.brinono.cgate.project.ProjectException;

import java.util.Vector;

public final class TopologyExplorer {
	/**
	 * Node threads append to this while explore is polling; Vector synchronizes each single call.
	 */
	Vector<TopologyNode> nodes = new Vector<TopologyNode>();
	Project project = null;
	private int nodeCounter = 0;
	Response response;

	/**
	 * infoOnly goes to each root node and makes it reply with project name and unit count instead
	 * of exploring bridges.
	 */
	public final void explore(String[] interfaces, Response resp, boolean infoOnly) throws TopologyException {
		this.response = resp;
		if (interfaces.length <= 0) {
			throw new TopologyException("No interfaces to explore");
		}
		try {
			this.project = ProjectRegistry.createTemporaryProject("topology");
			this.project.start();
		}
		catch (ProjectException e) {
			throw new TopologyException("Can not create temporary project");
		}
		if (this.project == null) {
			throw new TopologyException("Can not create temporary project");
		}

		int count = interfaces.length;
		int i = 0;
		while (i < count) {
			int nodeIndex = this.nextIndex();
			TopologyNode node = new TopologyNode(nodeIndex, interfaces[i], resp, this.project, this, infoOnly);
			nodes.add(node);
			++i;
		}
		i = 0;
		while (i < nodes.size()) {
			TopologyNode interface1 = this.nodes.get(i);
			interface1.start();
			++i;
		}
		boolean ok = false;
		// wait until every node is idle and no new node was added meanwhile
		while (!ok) {
			ok = true;
			try {
				Thread.sleep(200);
			}
			catch (InterruptedException interruptedException) {
				// empty catch block
			}
			// A node turns idle only after adding all its child nodes, and each child is listed
			// before it starts and is active from construction. So if every listed node is idle
			// and the size did not change during the scan, no thread is left to add more.
			int count2 = nodes.size();
			int i2 = 0;
			while (i2 < count2) {
				TopologyNode node = nodes.get(i2);
				ok &= !node.active;
				++i2;
			}
			ok &= (count2 == nodes.size());
		}
		// Roots have no unit and are skipped, as are failed nodes; each remaining node gets the
		// same reporting as TopologyNode.reportConnections.
		for (TopologyNode node : nodes) {
			if (node.failed) {
				continue;
			}
			boolean found = node.bridgesFound;
			TopologyNode child = node;
			if (child.unit != null) {
				int[] group = child.unit.getGroups();
				boolean apEnabled = child.unit.hasPathFlag();
				int[] tunnel = child.unit.getActiveHops();
				// A node that found an alternative path collected no bridges itself, so it borrows
				// the alternative's array for the tunnel walk.
				if (!found && child.alternative != null) {
					child.bridges = child.alternative.bridges;
				}
				if (child.network.masterBridge != null) {
					boolean reported = false;
					int[] parentGroup = child.network.masterBridge.getGroups();
					boolean parentAPEnabled = child.network.masterBridge.hasPathFlag();
					int[] parentTunnel = child.network.masterBridge.getActiveHops();
					if (parentAPEnabled && apEnabled) {
						// 255 in the first group entry means all; e.g. parent {56, 3} and child
						// {56, 3} give one BOTH line "56, 3", while {56, 3} and {56, 4} fall
						// through to separate TO lines.
						if (parentGroup[0] == 255 && group[0] == 255) {
							child.response.setPendingReply(326, "Application Connect Found " + child.parent.getPath() + " BOTH " + child.getPath() + " ALL");
							reported = true;
						}
						else if (parentGroup[0] == group[0] && parentGroup[1] == group[1]) {
							child.response.setPendingReply(326, "Application Connect Found " + child.parent.getPath() + " BOTH " + child.getPath() + " " + TopologyNode.describeAddress(parentGroup));
							reported = true;
						}
					}
					if (!reported) {
						if (apEnabled) {
							child.response.setPendingReply(326, "Application Connect Found " + child.parent.getPath() + " TO " + child.getPath() + " " + TopologyNode.describeAddress(group));
						}
						if (parentAPEnabled) {
							child.response.setPendingReply(326, "Application Connect Found " + child.getPath() + " TO " + child.parent.getPath() + " " + TopologyNode.describeAddress(parentGroup));
						}
					}
					if (tunnel != null) {
						child.response.sendDebug("parent path length: " + Integer.toString(tunnel.length));
						child.reportTunnel(tunnel, group, child, child.parent);
					}
					if (parentTunnel != null) {
						child.response.sendDebug("parent path length: " + Integer.toString(parentTunnel.length));
						child.reportTunnel(parentTunnel, parentGroup, child.parent, child);
					}
				}
			}
		}
		for (TopologyNode node : nodes) {
			if (node.network == null) continue;
			try {
				// Close errors are ignored so the other networks and the project are still
				// released.
				node.network.closeNetwork((ResponseListener) null);
			}
			catch (CBusNetworkException cBusNetworkException) {
				// empty catch block
			}
		}
		try {
			this.project.stop();
			ProjectRegistry.releaseProject(this.project);
			RepositoryManager.getInstance().current.hasSubscription(this.project.name3, new ProjectCallback(resp));
		}
		catch (ProjectException projectException) {
			// empty catch block
		}
	}

	final TopologyNode addNode(TopologyNode parent, NetworkHandler unit) {
		int nodeIndex = this.nextIndex();
		TopologyNode node = new TopologyNode(nodeIndex, parent, this.project, this.response, unit.getSignature().getPath(), unit, this);
		this.nodes.add(node);
		node.start();
		return node;
	}

	/**
	 * Returns the first node with the same non-null serial and stores the serial on node either
	 * way. The calling node's own serial is still unset, so it never matches itself: if two
	 * interfaces reach the same network, the first caller gets null and the second gets the first.
	 */
	final synchronized TopologyNode linkBySerial(TopologyNode node, String serial) {
		for (int i = 0; i < nodes.size(); ++i) {
			TopologyNode test = nodes.get(i);
			String testSerial = test.serial;
			if (testSerial == null) continue;
			if (serial == null) continue;
			if (testSerial.equals(serial)) {
				node.serial = serial;
				return test;
			}
		}
		node.serial = serial;
		return null;
	}

	/**
	 * Synchronized because node threads draw indexes too; each index is unique and names a network
	 * NET<index>.
	 */
	synchronized int nextIndex() {
		return this.nodeCounter++;
	}
}
