/*
 * Finds routes between two networks of the project database by depth-first search through units
 * whose type marks them as bridges or gateways. discoverPaths has to run first: it resolves both
 * addresses, explores outward from the start network and records each route that reaches the
 * target in pathCandidates. The getters then select the candidate with the fewest networks and
 * return it as OIDs, a label or unit addresses. With no candidates they throw
 * PathDiscoverException.
 */
package unnamed;

import com.brinono.cgate.tag.PathDiscoverException;
import com.brinono.cgate.tag.TagAddressException;
import com.brinono.cgate.tag.model.Installation;
import com.brinono.cgate.tag.model.Network;
import com.brinono.cgate.tag.model.Project;
import com.brinono.cgate.tag.model.Unit;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.Vector;

public final class NetworkPathFinder
{
    private CGateTagDatabase projectDatabase = null;

    /**
     * Routes that reached the target; the list is never cleared, so repeated discoverPaths calls
     * add to the same pool.
     */
    private ArrayList<NetworkPath> pathCandidates = new ArrayList<NetworkPath>();

    public NetworkPathFinder(CGateTagDatabase projectDatabase)
    {
        this.projectDatabase = projectDatabase;
    }

    public final void discoverPaths(String fromNetworkAddress,
                                    String toNetworkAddress)
    throws PathDiscoverException, TagAddressException
    {
        if (projectDatabase == null)
        {
            throw new TagAddressException("bad project database");
        }

        final Installation installation = projectDatabase.getInstallation();

        if (installation != null)
        {
            final Project project = installation.getProject();

            if (project != null)
            {
                // Each lookup throws unless the address matches exactly one object and that object
                // is a Network.
                final Network             startNetwork = lookupNetwork(fromNetworkAddress);
                final Network             endNetwork   = lookupNetwork(toNetworkAddress);
                final NetworkPath         pathOids     = new NetworkPath(startNetwork, endNetwork);

                explore(startNetwork, pathOids);
            }
            else
            {
                throw new TagAddressException("missing Project in project database");
            }
        }
        else
        {
            throw new TagAddressException("missing Installation in project database");

        }
    }

    private void explore(Network fromNetwork, NetworkPath currentPath)
        throws PathDiscoverException
    {
        final Enumeration enumeration = fromNetwork.enumerateUnit();

        while (enumeration.hasMoreElements())
        {
            final Unit candidateUnit = (Unit) enumeration.nextElement();

            if (isBridgeOrGate(candidateUnit))
            {
                final String networkAddress = candidateUnit.getAddress();
                Network      toNetwork;

                try
                {
                    toNetwork = lookupNetwork(networkAddress);
                }
                catch (TagAddressException e)
                {
                    // An address with no unique match only skips this unit, but a unique match
                    // that is not a network throws PathDiscoverException and ends the whole
                    // search.
                    continue;
                }

                // Each branch of the search works on its own copy of the path.
                final NetworkPath path = new NetworkPath(currentPath.source, currentPath.target);

                // loopCheckOk appends to this copy, so sharing one list would leak this branch's
                // network into the paths of later sibling units.
                for (Network network : currentPath.networks)
                {
                    path.networks.add(network);
                }

                if (loopCheckOk(path, toNetwork))
                {
                    // A route that contains the target is recorded and not extended; otherwise the
                    // search recurses from the new network, and loopCheckOk's six-network cap
                    // bounds the depth.
                    if (path.networks.size() > 0 && path.networks.contains(path.target))
                    {
                        pathCandidates.add(path);
                    }
                    else
                    {
                        explore(toNetwork, path);
                    }
                }
            }
        }
    }

    /**
     * Check that travelling along this path as far as the specified next
     * network does not end in a loop. If the check is good the network is
     * appended to the path.
     *
     * @param   path        The path travelled so far.
     * @param   toNetwork   The next network on the path.
     * @return  Returns true if the check was good.
     */
    private boolean loopCheckOk(NetworkPath path, Network toNetwork)
    {
        // With networks [A,B], the next network B is rejected as a duplicate, while C gives
        // [A,B,C] and true. Repeats are found by identity (==), not by equals.
        boolean result        = false;

        // Paths are limited to six networks.
        if (path.networks.size() < 6)
        {
            // Never lead back into the source network.
            if (toNetwork != path.source)
            {
                // Look whether the network is already in the path.
                boolean duplicate = false;

                for (int index = 0; index < path.networks.size(); index++)
                {
                    if (toNetwork == path.networks.get(index))
                    {
                        duplicate = true;
                        break;
                    }
                }
                if (!duplicate)
                {
                    path.networks.add(toNetwork);
                    result = true;
                }
            }
        }

        return result;
    }

    private Network lookupNetwork(String networkAddress)
        throws PathDiscoverException, TagAddressException
    {
        // An empty or multi-element result throws TagAddressException, which explore treats as a
        // link to skip.
        final Vector vector = projectDatabase.findObjects(networkAddress);

        if (vector.size() != 1)
        {
            throw new TagAddressException("No network found or not unique");
        }

        final Object object = vector.get(0);

        if (object instanceof Network)
        {
            return (Network) object;
        }
        else
        {
            throw new PathDiscoverException("Not a network");
        }
    }

    /**
     * Returns the OIDs in the order of the path; an empty path or a null network throws instead of
     * giving partial data.
     */
    public final String[] getPathOids()
        throws PathDiscoverException
    {
        final NetworkPath path = getBestPath();

        if (path.networks.size() <= 0)
        {
            throw new PathDiscoverException("Empty path");
        }

        final String[] oids = new String[path.networks.size()];

        for (int index = 0; index < path.networks.size(); index++)
        {
            final Network network = path.networks.get(index);

            if (network == null)
            {
                throw new PathDiscoverException("Bad network in path");
            }

            oids[index] = network.getOID();
        }

        return oids;
    }

    /**
     * Like the other getters, this selects the best candidate again on each call, so results
     * reflect any later discoverPaths call.
     */
    public final String getPathLabel()
        throws PathDiscoverException
    {
        final NetworkPath path  = getBestPath();

        return path.getPathString();
    }

    private String getPathName()
        throws PathDiscoverException
    {
        final NetworkPath path  = getBestPath();

        return path.getAddressPath();
    }

    public final List<Integer> getPathUnits()
        throws PathDiscoverException
    {
        final NetworkPath path   = getBestPath();

        return path.getAddressList();
    }

    /**
     * Qualifies when the type starts with BRIDGE or contains GATE anywhere, as in BRIDGE2 or
     * PCGATE; a null type never does.
     */
    private static boolean isBridgeOrGate(Unit unit)
    {
        final String name = unit.getUnitType();

        if (name == null)
        {
            return false;
        }

        if (!name.startsWith("BRIDGE") && !(name.indexOf("GATE") >= 0))
        {
            return false;
        }

        return true;
    }

    /**
     * Search through the paths discovered to find the best, which is the
     * shortest one.
     *
     * @return  Returns a network path identifying the best discovered path.
     *             Never returns null.
     * @throws  com.brinono.cgate.tag.PathDiscoverException
     *             If no path is discovered.
     */
    NetworkPath getBestPath()
        throws PathDiscoverException
    {
        NetworkPath shortestPath   = null;
        // The start value is above any reachable size, since loopCheckOk stops adding at six
        // networks. The strict comparison keeps the first of equal lengths, so sizes 3, 2, 2
        // select the second candidate.
        int         runningShortest = 99;

        for (int index = 0; index < pathCandidates.size(); index++)
        {
            final NetworkPath candidatePath   = (NetworkPath) pathCandidates.get(index);

            if (runningShortest > candidatePath.networks.size())
            {
                runningShortest = candidatePath.networks.size();
                shortestPath    = candidatePath;
            }
        }

        if (shortestPath == null)
        {
            throw new PathDiscoverException("No path found");
        }

        return shortestPath;
    }
}
