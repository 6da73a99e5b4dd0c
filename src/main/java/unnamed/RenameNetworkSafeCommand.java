package unnamed;

import com.brinono.cgate.cbus.core.fix.ClockFixData;
import com.brinono.cgate.cmd.Response;
import com.brinono.cgate.sys.AccessContext;
import com.brinono.cgate.tag.ParentChildHash;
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
 * dbrenamenetsafe &lt;currentnetworkaddressOIDRequired&gt; &lt;newnetworkaddress&gt;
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
public final class RenameNetworkSafeCommand extends AbstractCommand
{
    public RenameNetworkSafeCommand()
    {
        accessChecker = new AccessLevel(4);
        CommandRegistry.registerCommand("dbrenamenetsafe", this);
    }
    
    @Override
    public final boolean execute(final AccessContext ac, final StringTokenizer st, final Response rsp)
    {
        // Trying to change the network address of a network when no database is loaded.
        // The respoonse should be something indicating the dataase doesn't esist.
        final String oldNetworkAddress = nextArgument(st);
        // check we have the required parameters
        if (oldNetworkAddress == null)
        {
            sendError(rsp, "No network given");
            return false;
        }
        final String newNetworkAddress2 = nextArgument(st);
        if (newNetworkAddress2 == null)
        {
            sendError(rsp, "No new address given");
            return false;
        }
        
        // new network address sanity
        {
            // Both addresses must be decimal integers and are compared as numbers. For example,
            // "012" to "12" is rejected as the same address, and "0x0C" is rejected as invalid.
            try
            {
                final int oldNetwork = Integer.parseInt(oldNetworkAddress);
                final int newNetwork = Integer.parseInt(newNetworkAddress2);
                if (oldNetwork == newNetwork)
                {
                    rsp.setPendingReply(401, "Can't rename network to the same address");
                    return false;
                }
            }
            catch (NumberFormatException ex)
            {
                rsp.setPendingReply(401, "Invalid network address");
                return false;
            }
            // could check for silly values here like x%256 == 0
            if (!validateElementAddress(newNetworkAddress2, rsp))
            {
                return false;
            }
        }
        
        // check we can get tag database
        final CGateTagDatabase database = TagDatabaseRegistry.resolveDatabase(ac.getPrincipal(), oldNetworkAddress);
        if (database == null)
        {
            replyNoTagDatabase(rsp);
            return false;
        }
        
        // try to find the network object
        final Vector v;
        try
        {
            v = database.findObjects(oldNetworkAddress);
        }
        catch (TagAddressException e)
        {
            rsp.setPendingReply(401, e.getMessage());
            return false;
        }
        // must be unique address (paranoid)
        if (v.size() != 1)
        {
            rsp.setPendingReply(401, "Address is not unique");
            return false;
        }
        
        // get the object for the address 
        final Object untypedNetwork = v.get(0);
        // should be a network (paranoid); but wait, maybe someone renamed a group!
        if (!(untypedNetwork instanceof Network))
        {
            rsp.setPendingReply(401, "Not a network database entry");
            return false;
        }
        
        // ensure that there is not already an existing network at the new address.
        {
            // The new address is checked for uniqueness only among the networks of the owning
            // Project. Any other owner ends with a 401.
            final Object owner = database.findOwner(untypedNetwork, (ParentChildHash) null);
            final int newNetworkAddress3 = Integer.parseInt(newNetworkAddress2);
            // network address is unique within project
            if (owner instanceof Project)
            {
                final Project project = (Project)owner;
                final Network[] networks = project.getNetwork();
                final int newNetCount = networks.length;
                // The renamed network is in this array, but its address equals the old one, which
                // is already known to differ numerically from the new one. It therefore never
                // counts as a collision.
                for (int i = 0; i < newNetCount; ++i)
                {
                    final Network n = networks[i];
                    // Existing addresses are compared numerically, so an existing "012" blocks a
                    // rename to "12".
                    final int networkAddress = Integer.parseInt(n.getAddress());
                    if (networkAddress == newNetworkAddress3)
                    {
                        rsp.setPendingReply(401, "New network address in use");
                        return false;
                    }
                }
            }
            else
            {
                rsp.setPendingReply(401, "Get project database entry failed");
                return false;
            }
        }
        
        // At this point, we have a unique database entry for a network.
        // the correct network.
        // project is unique.
        // newnetwork address is unique within project.
        final Network networkObjectBeingRenamed = (Network) untypedNetwork;
        {
            // the address of the network before it is renamed
            final String oldAddress = networkObjectBeingRenamed.getAddress();
            // Change the network name
            {
                // This runs only after all checks have passed. The old address was captured just
                // above because it is the segment replaced in the interface addresses.
                networkObjectBeingRenamed.setAddress(newNetworkAddress2);
                networkObjectBeingRenamed.setNetworkNumber(newNetworkAddress2);
                // Clock fix the attched SCL bridge, if applicable.
                {
                    final Interface interfaceObject = networkObjectBeingRenamed.getInterface();
                    if (interfaceObject != null)
                    {
                        // The renamed network's own interface is rewritten whatever its type;
                        // other networks are rewritten only if theirs is "bridge".
                        interfaceObject.setInterfaceAddress(
                                ClockFixData.replaceSegment(
                                        oldAddress,
                                        newNetworkAddress2, interfaceObject.getInterfaceAddress()));
                    }
                }
            }
            // scan for other bridges that may need clocking also.
            {
                // An early return from here leaves the rename already applied. Nothing is rolled
                // back, and the indexes are not rebuilt.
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
                // must be unique address (parinod)
                if (projectVV.size() != 1)
                {
                    rsp.setPendingReply(401, "No project in database");
                    return false;
                }
                // get the referenced project
                final Object untypedProject = projectVV.get(0);
                final Project singleTypedProject = (Project) untypedProject;
                // search the project of the network database entry to be renamed
                for (Enumeration innerNetElements = singleTypedProject.enumerateNetwork(); innerNetElements.hasMoreElements();)
                {
                    final Network countedNetwork = (Network) innerNetElements.nextElement();
                    if (countedNetwork != null)
                    {
                        // Only check networks ohter than the network we are renaming
                        if (!oldAddress.equals(countedNetwork.getAddress()))
                        {
                            // If the interface network type is a bridge, chage the interface.
                            final Interface countedInterface = countedNetwork.getInterface();
                            if (countedInterface != null)
                            {
                                final String actualTypeName = countedInterface.getInterfaceType();
                                if (actualTypeName != null)
                                {
                                    if (actualTypeName.equalsIgnoreCase("bridge"))
                                    {
                                        countedInterface.setInterfaceAddress(
                                                ClockFixData.replaceSegment(
                                                        oldAddress,
                                                        newNetworkAddress2,
                                                        countedInterface.getInterfaceAddress()));
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
        // commit the change
        // rebuild the database indexes after the change
        database.rebuildIndexes();
        // finished
        sendOk(rsp);
        return false;
    }
}
