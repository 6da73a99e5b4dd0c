package unnamed;

import com.brinono.cgate.cmd.Response;
import com.brinono.cgate.sys.AccessContext;
import com.brinono.cgate.tag.ParentChildHash;
import com.brinono.cgate.tag.TagAddressException;
import com.brinono.cgate.tag.model.Application;
import com.brinono.cgate.tag.model.Channel;
import com.brinono.cgate.tag.model.Device;
import com.brinono.cgate.tag.model.Group;
import com.brinono.cgate.tag.model.Input;
import com.brinono.cgate.tag.model.Level;
import com.brinono.cgate.tag.model.NetVar;
import com.brinono.cgate.tag.model.Network;
import com.brinono.cgate.tag.model.OIDType;
import com.brinono.cgate.tag.model.Output;
import com.brinono.cgate.tag.model.Project;
import com.brinono.cgate.tag.model.TaggedCBusEntityType;
import com.brinono.cgate.tag.model.Unit;

import java.util.Enumeration;
import java.util.StringTokenizer;
import java.util.Vector;

/*** GetMetaCommand is used to read various calculated metadata items for of a database object.
   *<p>
   * The following metadata is returned:
   * <table border="1">
   * <tr><th>Name</th><th>Description</th></tr>
   * <tr><td>OID</td><td>Object identifier</td></tr>
   * <tr><td>ParentOID</td><td>OID of the object containing this object</td></tr>
   * <tr><td>Type</td><td>The friendly type of the object, such as "Application".</td></tr>
   * <tr><td>ApplicationName</td><td>The class name of the application, if the object is an application.</td></tr>
   * </table>
   *<p>
   * <em>All returned attributes are read only</em> -- they are not stored in 
   * a database.
   *
   *<h3>CIS format</h3>
   *
   *<h4>Request:</h4>
   *
   *<pre>
   *dbgetmeta &lt;objectaddress&gt;
   *</pre>
   *
   *<h4>Response:</h4>
   *
   *<table border=1 cellpadding=5>
   * <tr><td>401</td><td>Bad query</td></tr>
   * <tr><td>444</td><td>Calculation failed</td></tr>
   *</table>
   */
public final class GetMetaCommand extends AbstractDbCommand
{
    /**
     * Assigned by each execute call from the requested address. parentOid reads it, so it must be
     * set before any object is examined.
     */
    private CGateTagDatabase database = null;
    public GetMetaCommand()
    {
        accessChecker = new AccessLevel(2);
        CommandRegistry.registerCommand("dbgetmeta", this);
    }
    
    /**
     * Returns null for objects that are not OIDType. The reply then carries the text "null" as the
     * OID.
     */
    private static String oidOf(final Object o)
    {
        String result = null;
        if (o instanceof OIDType)
        {
            OIDType ot = (OIDType)o;
            result = ot.getOID(); // get the OID attribute of the object
        }
        
        return result;
    }
    
    /**
     * Returns null when no database has been assigned yet, when no owner is found, or when the
     * owner is not a TaggedCBusEntityType.
     */
    private String parentOid(final Object o)
    {
        // The object has no parent
        String result = null;
        
        // Find the parent ojject 
        if (o instanceof TaggedCBusEntityType)
        {
            if (database != null)
            {
                TaggedCBusEntityType tcbet = (TaggedCBusEntityType)o;
                
                Object co = database.findOwner((Object)tcbet, (ParentChildHash) null);
                
                if (co != null)
                {
                    if (co instanceof TaggedCBusEntityType)
                    {
                        TaggedCBusEntityType te = (TaggedCBusEntityType)co;
                        result = te.getOID(); // the OID of the parent
                    }
                }
            }
        }
        
        return result;
    }
    
    /**
     * Returns null for untagged objects and for tagged types not listed below. String
     * concatenation then sends that as the text "null".
     */
    private static String typeName(final Object o)
    {
        // the default is that we have no friendly name
        String result = null;
        
        if (o instanceof TaggedCBusEntityType)
        {
            TaggedCBusEntityType tcbet = (TaggedCBusEntityType)o; // cast as required
            
            // Test the various classes using instanceof, which returns positive
            // when the object is of that class or one of its decendants.
            // That is why the if test order is important.
            if (tcbet instanceof Project)       result = "Project";
            else if (tcbet instanceof Network)  result = "Network";
            else if (tcbet instanceof Application)  result = "Application";
            else if (tcbet instanceof Group)    result = "Group";
            else if (tcbet instanceof NetVar)   result = "NetworkVariable";
            else if (tcbet instanceof Level)    result = "Level";
            else if (tcbet instanceof Unit)     result = "Unit";
            else if (tcbet instanceof Device)   result = "Device";
            else if (tcbet instanceof Input)    result = "Input";
            else if (tcbet instanceof Output)   result = "Output";
            else if (tcbet instanceof Channel)  result = "Channel";
        }
        
        return result;
    }
    
    /**
     * Returns a class name only for an Application whose address parses and has a registry entry;
     * otherwise it returns null.
     */
    private static String applicationName(final Object o)
    {
        // the default is that we have no application name
        String result = null;
        
        if (o instanceof TaggedCBusEntityType)
        {
            // grab the TaggedCBusEntityType for future use
            TaggedCBusEntityType te = (TaggedCBusEntityType)o;
            
            // is the Database entry an Application? 
            if (te instanceof Application)
            {
                // try to get the application address, by parsing the address
                int appAddr = AddressResolver.parseNumber(te.getAddress());
                if (appAddr != -1)
                {
                    // if parsed successfully
                    // when we know the application address, we can look it up
                    // in the application registry.
                    MethodInfo mi = O.findApplicationByAddress(appAddr);
                    if (mi != null)
                    {
                        // we have found the MethodInfo for this apllication.
                        // grab the class name attribut.
                        result = mi.className;
                    }
                }
            }
        }
        
        return result;
    }
    
    /**
     * Returns null only for null input. For example, "a/b//" becomes "a/b", and an address made
     * only of slashes becomes an empty string.
     */
    private static String trimTrailingSlashes(final String candidate)
    {
        String result = null;
        
        if (candidate != null)
        {
            result = new String(candidate); // clone
            
            while (result.endsWith("/"))
            {
                result = result.substring(0, result.length() - 1);
            }
        }
        
        return result;
    }
    
    // ======================================================================
    
    @Override
    public final boolean execute(final AccessContext ac, final StringTokenizer st, final Response rsp)
    {
        // trailing slashes are trimmed from the requested address
        String objAddress;
        {
            // The trimmed address is used both for the lookup and as the prefix of every reply
            // line.
            final String raw = nextArgument(st);
            if (raw != null )
            {
                objAddress = trimTrailingSlashes(raw);
            }
            else
            {
                objAddress = null;
            }
        }
        if (objAddress == null)
        {
            sendBadRequest(rsp); // did not say what to query
            return false;
        }
        
        // Trying to look up an object fails if no database is loaded.
        // The respoonse should be something indicating the dataase doesn't esist.
        database = TagDatabaseRegistry.resolveDatabase(ac.getPrincipal(), objAddress);
        if (database == null)
        {
            replyNoTagDatabase(rsp);
            return false;
        }
        
        // retrieve the object matching the specified address
        
        // it is possibe to find more than one object matching an address.
        // this routine will return a vector of all the objects
        // matching the query, if there are more than one.
        Vector v = null;
        // If the query matches no objects, the loop below queues no reply lines at all.
        try
        {
            // Try to locate the objects matching the address
            v = database.findObjects(objAddress);
        }
        catch (TagAddressException e)
        {
            // for some reason, the address query failed
            // address may be badly formed
            rsp.setPendingReply(401, e.getMessage());
            return false;
        }
        
        // scan through the objects returned 
        for (Enumeration e = v.elements(); e.hasMoreElements(); )
        {
            Object o = e.nextElement(); // grab the object
            {
                String oid = null;
                String parentOid = null;
                String typeName = null;
                // All three values are worked out before any line is queued.
                try
                {
                    oid = oidOf(o);
                    parentOid = parentOid(o);
                    typeName = typeName(o);
                }

                catch (Exception ex)
                {
                    // After a failure the three 342 lines are still queued. Values computed before
                    // the exception are kept; the rest stay null.
                    rsp.setPendingReply(444, "Calculation failed: " + ex.getMessage());
                }

                // Every matched object gets three lines prefixed with the requested address, not
                // its own, so several matches are told apart only by their OID.
                rsp.setPendingReply(342, objAddress + "/OID=" + oid);                
                rsp.setPendingReply(342, objAddress + "/ParentOID=" + parentOid);
                rsp.setPendingReply(342, objAddress + "/Type=" + typeName);
            }
            
            // Application is the only object which needs an ApplicationName value returned.
            if (o instanceof TaggedCBusEntityType)
            {
                TaggedCBusEntityType te = (TaggedCBusEntityType)o; // cast
                if (te instanceof com.brinono.cgate.tag.model.Application)
                {
                    // When no class name is found, the ApplicationName line is left out rather
                    // than sent as null.
                    String appName = applicationName(o);
                    if (appName != null)
                    {
                        rsp.setPendingReply(342, objAddress + "/ApplicationName=" + appName);
                    }
                }
            }
        }
        
        return false;
    }
}
