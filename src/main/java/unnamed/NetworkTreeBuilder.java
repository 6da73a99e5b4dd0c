/*
 * Builds a Root model tree top-down through cursor fields: addNetwork, addApplication and addGroup
 * each attach a new node under the current parent and make it the current node for later calls.
 * Calls must come in order, network before routes or applications, application before groups,
 * group before levels, because each cursor field starts null.
 */
package unnamed;

import com.brinono.cgate.cgl.model.Application;
import com.brinono.cgate.cgl.model.Group;
import com.brinono.cgate.cgl.model.Level;
import com.brinono.cgate.cgl.model.Network;
import com.brinono.cgate.cgl.model.Root;

import java.util.Date;
import java.util.List;

public final class NetworkTreeBuilder
{
	Root root;

	Network network;

	Application application;

	Group group;

	private Level level;

	public NetworkTreeBuilder()
	{
		root = new Root();
	}

	public Root getRoot()
	{
		return root;
	}

	private void resetRoot()
	{
		root = new Root();
	}

	public void setVersionInfo(final String xCglVersion,
			final String xCreatedBy)
	{
		root.setCglVersion(xCglVersion);
		root.setCreatedBy(xCreatedBy);
		// The creation time is the moment of this call, not of construction.
		final Date xTime = new Date();
		root.setCreatedTime(xTime);
	}

	public void setLocalNetworkAddress(final int localNetId)
	{
		root.setLocalNetwork(localNetId);
	}

	public void addNetwork(final int networkAddress, final String networkTag)
	{
		final Network n = new Network();
		n.setAddress(networkAddress);
		n.setName(networkTag);

		root.getNetworks().add(n);

		// Moves the cursor, so later routes and applications go to this network rather than
		// earlier ones.
		network = n;
	}

	public void addRoute(final List<Integer> routes)
	{
		for (final Integer route : routes)
		{
			network.getRoute().add(route);
		}
	}

	public void addApplication(final int addr, final String tag, final int app)
	{
		final Application a = new Application();
		a.setAddress(addr);
		a.setName(tag);
		a.setType(app);
		network.getApplications().add(a);
		application = a;
	}

	public void addGroup(final int net, final String tag)
	{
		final Group g = new Group();
		g.setAddress(net);
		g.setName(tag);
		application.getGroups().add(g);
		group = g;
	}

	public void addLevel(final int index, final String name)
	{
		final Level l = new Level();
		l.setAddress(index);
		l.setName(name);
		group.getLevels().add(l);
	}
}
