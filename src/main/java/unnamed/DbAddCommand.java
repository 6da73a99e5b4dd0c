/*
 * Handles the "dbadd" command, which creates a child element inside one tag database element and
 * attaches it through the Castor field handler of a named field. Two arguments are read in order:
 * an address, then a field name. The address must resolve to exactly one object with one
 * descriptor. An element that carries an OID gets a fresh UUID, is indexed, and produces a 301
 * reply with that OID. Other elements get an OK reply.
 */
package unnamed;

import com.brinono.cgate.cmd.Response;
import com.brinono.cgate.sys.AccessContext;
import com.brinono.cgate.tag.TagAddressException;
import com.brinono.cgate.tag.model.OIDType;

import java.util.StringTokenizer;
import java.util.Vector;

import org.exolab.castor.mapping.FieldHandler;
import org.exolab.castor.xml.XMLClassDescriptor;
import org.exolab.castor.xml.XMLFieldDescriptor;

/**
 * Add an element to an existing database element.
 */
public final class DbAddCommand extends AbstractDbCommand
{
    /**
     * Default Contructor
     */
    public DbAddCommand ()
    {
        super();
        // operate level
        accessChecker = new AccessLevel(3);
        CommandRegistry.registerCommand("dbadd", this);
    }

    @Override
    public final boolean execute (
            final AccessContext _context,
            final StringTokenizer _at,
            final Response _response)
    {
        String addressQuery = nextArgument(_at);
        if (addressQuery == null)
        {
            sendBadRequest(_response);
            return false;
        }
        String element = nextArgument(_at);
        if (element == null)
        {
            sendBadRequest(_response);
            return false;
        }
        // Resolution uses the caller's principal as well as the address. A null result ends the
        // command with a no-database reply rather than a 401.
        CGateTagDatabase db =
                TagDatabaseRegistry.resolveDatabase(_context.getPrincipal(),
                        addressQuery);
        if (db == null)
        {
            replyNoTagDatabase(_response);
            return false;
        }
        Vector<Object> elements = new Vector<Object>();
        Vector<XMLClassDescriptor> descriptors =
                new Vector<XMLClassDescriptor>();
        try
        {
            // collectObjects fills both vectors in parallel, and an address error becomes a 401
            // carrying the exception text.
            db.collectObjects(addressQuery, elements, descriptors);
        }
        catch (TagAddressException ex)
        {
            _response.setPendingReply(401, ex.getMessage());
            return false;
        }
        // Matching zero or several elements is refused, because the new element must go into
        // exactly one parent.
        if (elements.size() != 1 || descriptors.size() != 1)
        {
            _response.setPendingReply(401,
                    "Address is not unique. Unique address required for dbadd");
            return false;
        }
        Object o = elements.get(0);
        XMLClassDescriptor cd = (XMLClassDescriptor) descriptors.get(0);
        if (cd == null || o == null)
        {
            _response.setPendingReply(401, "Element not available");
            return false;
        }
        Object newElement = null;
        try
        {
            // The field is looked up by name alone, with a null namespace and node type. An
            // unknown name produces a 401 naming both the field and the address.
            XMLFieldDescriptor fd =
                    cd.getFieldDescriptor(element, null, null);
            if (fd == null)
            {
                _response.setPendingReply(401, "Unable to add element: Field '"
                        + element + "' not found in "
                        + addressQuery + ".");
                return false;
            }
            FieldHandler fh = fd.getHandler();
            // The handler creates the instance for parent o, but it is not attached until setValue
            // below, after any OID has been set and indexed.
            newElement = fh.newInstance(o);
            if (newElement instanceof OIDType)
            {
                String newOID = UuidGenerator.generate();
                OIDType oidt = (OIDType) newElement;
                oidt.setOID(newOID);
                db.indexOid(o, oidt, null);
			}
            fh.setValue(o, newElement);
            db.rebuildIndexes();
        }
        catch (Exception ex)
        {
            _response.setPendingReply(401, "Unable to add element: "
                    + ex.getMessage());
            return false;
        }
        // The change is logged only on success, against the parent's address.
        db.logTagChange(addressQuery, null, null);
        if (newElement instanceof OIDType)
        {
            OIDType oidt = (OIDType) newElement;
            _response.setPendingReply(301, "OID=" + oidt.getOID());
        }
        else
        {
            sendOk(_response);
        }
        // false is returned here as on every failure path, so the outcome is carried only by the
        // pending reply.
        return false;
    }
}
