package unnamed;

import com.brinono.cgate.cbus.core.fix.ClockFixData;
import com.brinono.cgate.cmd.Response;
import com.brinono.cgate.sys.AccessContext;
import com.brinono.cgate.tag.TagAddressException;
import com.brinono.cgate.tag.model.Interface;
import com.brinono.cgate.tag.model.Network;
import com.brinono.cgate.tag.model.Project;

import java.util.Enumeration;
import java.util.StringTokenizer;
import java.util.Vector;

/**
 * RenameNetwork changes a network address and clocks the Interface sub elelemnt of that
 * network.
 * 
 * <h3>CIS format</h3>
 * 
 * <h4>Request:</h4>
 * 
 * <pre>
 * dbrenamenet &lt;currentnetworkaddressOIDRequired&gt; &lt;newnetworkaddress&gt;
 * </pre>
 * 
 * <h4>Response:</h4>
 * 
 * <pre>
 * &lt;int&gt;
 * </pre>
 * 
 * where
 * 
 * <table border=1 cellspacing=0 cellpadding=5>
 * <tr>
 * <td>int</td>
 * <td>Response code</td>
 * </tr>
 * <tr>
 * <td>401</td>
 * <td>Bad query</td>
 * </tr>
 * </table>
 */
public final class RenameNetworkCommand2 extends AbstractDbCommand
{
    public RenameNetworkCommand2()
    {
        accessChecker = new AccessLevel(4);

        CommandRegistry.registerCommand("dbrenamenet", this);
    }

    /**
     * Rewrites the interface address of the given network using its old and new addresses. A
     * network with no interface is left unchanged. It always returns true, and callers ignore the
     * result.
     */
    private final boolean changeNetworkInterface(final Network untypedNetwork,

    final String oldAddress, final String newAddress)
    {
        boolean result = true;
        final Interface interfaceObject = untypedNetwork.getInterface();
        if (interfaceObject != null)
        {
            interfaceObject.setInterfaceAddress(ClockFixData.replaceSegment(oldAddress, newAddress,
                    interfaceObject.getInterfaceAddress()));
            result = true;
        }
        return result;
    }

    @Override
    public final boolean execute(final AccessContext ac, final StringTokenizer st, final Response rsp)
    {
        // Trying to change the network address of a network when no database is loaded.
        // The respoonse should be something indicating the dataase doesn't esist.
        final String oldNetworkAddress = nextArgument(st);

        if (oldNetworkAddress == null)
        {
            sendError(rsp, "No network given");
            return false;
        }

        final String newNetworkAddress = nextArgument(st);

        if (newNetworkAddress == null)
        {
            sendError(rsp, "No new address given");
            return false;
        }

        final CGateTagDatabase database = TagDatabaseRegistry.resolveDatabase(ac.getPrincipal(),
                oldNetworkAddress);

        if (database == null)
        {
            replyNoTagDatabase(rsp);
            return false;
        }

        final Vector v;

        try
        {
            v = database.findObjects(oldNetworkAddress);
        }
        catch (final TagAddressException e)
        {
            rsp.setPendingReply(401, e.getMessage());
            return false;
        }

        // Exactly one match is required. Zero or several matches give a 401 before anything is
        // changed.
        if (v.size() != 1)
        {
            rsp.setPendingReply(401, "Address is not unique");
            return false;
        }

        final Object untypedNetwork = v.get(0);

        if (!(untypedNetwork instanceof Network))
        {
            rsp.setPendingReply(401, "Not a network database entry");
            return false;
        }

        // The old address is read before setAddress because it is the segment replaced in every
        // interface address below.
        final Network networkObjectBeingRenamed = (Network) untypedNetwork;

        // the address of the network before it is renamed
        final String oldAddress = networkObjectBeingRenamed.getAddress();
        // Change the network name
        networkObjectBeingRenamed.setAddress(newNetworkAddress);
        // The address and the network number are both set to the same new string.
        networkObjectBeingRenamed.setNetworkNumber(newNetworkAddress);
        // Clock fix the attched SCL bridge, if applicable.
        changeNetworkInterface(networkObjectBeingRenamed, oldAddress, newNetworkAddress);

        // From here on, an early return comes after the network has already been renamed. Nothing
        // is rolled back, and the indexes are not rebuilt on that path.
        final String projectAddress = "Installation/Project";
        final Vector projectVV;
        try
        {
            projectVV = database.findObjects(projectAddress);
        }
        catch (final TagAddressException e)
        {
            rsp.setPendingReply(401, e.getMessage());
            return false;
        }

        if (projectVV.size() != 1)
        {
            rsp.setPendingReply(401, "No project in database");
            return false;
        }

        final Object untypedProject = projectVV.get(0);
        final Project singleTypedProject = (Project) untypedProject;
        for (Enumeration innerNetElements = singleTypedProject.enumerateNetwork(); innerNetElements
                .hasMoreElements();)
        {
            final Network countedNetwork = (Network) innerNetElements.nextElement();
            // Null entries in the project's network list are skipped.
            if (countedNetwork != null)
            {
                // Only check bridge networks that are not the network we are renaming
                if (oldAddress != countedNetwork.getAddress())
                {
                    // If the interface network type is a bridge, change the interface.
                    final Interface countedInterface = countedNetwork.getInterface();
                    if (countedInterface != null)
                    {
                        final String internalName = countedInterface.getInterfaceType();
                        if (internalName != null)
                        {
                            // Only interfaces whose type is "bridge" (case ignored) on other
                            // networks are rewritten.
                            if (internalName.equalsIgnoreCase("bridge"))
                            {
                                changeNetworkInterface(countedNetwork, oldAddress,
                                        newNetworkAddress);
                            }
                        }
                    }
                }
            }
        }
        // rebuild the database indexes after the change
        database.rebuildIndexes();

        // Indexes are rebuilt only after all address changes, so lookups use the new addresses.
        sendOk(rsp);
        return false;
    }
}
