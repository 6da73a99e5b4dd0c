package unnamed;

import com.brinono.cgate.cmd.Response;
import com.brinono.cgate.sys.AccessContext;
import com.brinono.cgate.tag.TagAddressException;
import com.brinono.cgate.tag.model.TaggedCBusEntityType;

import java.lang.reflect.Constructor;
import java.util.Date;
import java.util.StringTokenizer;
import java.util.Vector;

import org.exolab.castor.xml.XMLClassDescriptor;
import org.exolab.castor.xml.XMLFieldDescriptor;

/*** Changes a single attribute to a value, on an arbitrary cgate tag database
 * object.
 * 
 * <h3>CIS format</h3>
 * 
 * <h4>Request:</h4>
 * 
 * <pre>
 * dbset &lt;object&gt;/&lt;attribute&gt; &lt;newvalue&gt;
 * </pre>
 * 
 * <h4>Response:</h4>
 * 
 * <table border=1 cellpadding=5>
 * <tr>
 * <td>401</td>
 * <td>Bad query</td>
 * </tr>
 * <tr>
 * <td>408</td>
 * <td>OID field can not be changed</td>
 * </tr>
 * <tr>
 * <td>446</td>
 * <td>Unable to set</td>
 * </tr>
 * </table>
 */
public final class SetCommand2 extends AbstractDbCommand
{
    public SetCommand2()
    {
        accessChecker = new AccessLevel(3);
        CommandRegistry.registerCommand("dbset", this);
    }

    @Override
    public final boolean execute(final AccessContext ac, final StringTokenizer st, final Response rsp)
    {
        String name;          // The tag in the tag database of the object we are setting
        String oldName = null; // the tag name before the change, used as part of logging

        String fieldName;     // The name of the field to set in the selected tag object
        String value;          // The new value for this field of the new object

        String newTagName = null;  // the tag name after the change, used as part of logging

        if ((name = nextArgument(st)) == null)
        {
            sendBadRequest(rsp);

            return false;
        }

        // 47 is the '/' character. For example, "a/b/TagName" gives the field "TagName" and the
        // object "a/b".
        final int idx = name.lastIndexOf(47); // grab the index of the final / in the full query

        try
        {
            // With no slash, idx is -1. The field becomes the whole string, and the substring
            // below then throws, which is reported as 401.
            fieldName = name.substring(idx + 1, name.length()); // grab the part after the / as the field being set
            name = name.substring(0, idx); // form the rest of the string as the name of the object we want to update
        }
        catch (IndexOutOfBoundsException ex)
        {
            rsp.setPendingReply(401, "Bad object address");
            return false;
        }

        // read the rest of the message, using the remainder of the tokenized string
        // as the value of the field being set
        value = readRemainder(st);

        // Trying to set an object fails if no database is loaded.
        // The response should be something indicating the dataase doesn't esist.

        // get the right database
        final CGateTagDatabase database = TagDatabaseRegistry.resolveDatabase(ac.getPrincipal(), name);

        if (database == null)
        {
            replyNoTagDatabase(rsp); // database for this project not found
            return false;
        }

        // collectObjectPaths fills these vectors. Only v (the objects) and md (their class
        // descriptors) are read below.
        Vector v = new Vector();
        Vector ov = new Vector();
        Vector fv = new Vector();
        Vector md = new Vector();

        try
        {
            database.collectObjectPaths(name, v, ov, md, fv);
        }
        catch (TagAddressException ex)
        {
            rsp.setPendingReply(401, ex.getMessage());
            return false;
        }

        // a unique address is required; no update if not unique
        if (!(v.size() == 1 && md.size() == 1))
        {
            // Both the object list and the descriptor list must hold exactly one entry before
            // anything is changed.
            rsp.setPendingReply(401, "Address is not unique. Unique address required for dbset operation");
            return false;
        }

        Object o = v.get(0); // the object we want to update the field for
        XMLClassDescriptor xcd = (XMLClassDescriptor) md.get(0); // the reflective
        // descriptor for the object

        if (xcd == null || o == null)
        {
            rsp.setPendingReply(401, "Field not available");
            return false;
        }

        if (o instanceof TaggedCBusEntityType)
        {
            TaggedCBusEntityType taggedObject = (TaggedCBusEntityType) o;
            // grab the current tag name for logging
            oldName = taggedObject.getTagName();
            // the new tag name stays the old one unless the tag name is changed
            newTagName = oldName;
        }

        try
        {
            // The field is looked up by the name given in the request. An unknown name gives a 401
            // with nothing changed.
            final XMLFieldDescriptor xfd = xcd.getFieldDescriptor(fieldName, null, null);

            if (xfd == null)
            {
                rsp.setPendingReply(401, "Field not found");
                return false;
            }

            // make tag special operations here
            if (fieldName.equals("Address"))
            {
                // changing the address is allowed
            }
            else if (fieldName.equals("TagName"))
            {
                // remove the old tag name from the tag name index before it changes
                {
                    // The old tag is read and removed from the index while the object still holds
                    // it, before setValue replaces it.
                    String oldTag = (String) xfd.getHandler().getValue(o);
                    database.tagNameIndex.remove(oldTag, o);
                }
            }
            else if (fieldName.equals("OID"))
            {
                // the OID can not be changed
                rsp.setPendingReply(408, "OID field can not be changed");
                // An attempt to change the OID is rejected before any value is converted or set.
                return false;
            }

            Object nv;
            Class fc = xfd.getFieldType();

            if (fc == String.class)
            {
                nv = value;
            }
            else if (fc == boolean.class)
            {
                // Any text other than "true" (case ignored) becomes false.
                nv = new Boolean(value);
            }
            else if (fc == Date.class)
            {
                // dates are passed on as strings
                nv = value;
            }
            else if (fc == long.class)
            {
                // Non-numeric text throws NumberFormatException, which is reported as 446.
                nv = new Long(value);
            }
            else
            {
                // other types are built with their String constructor
                Constructor c = fc.getConstructor(new Class[]
                        {
                                String.class
                        });

                // A field type without a public String constructor throws NoSuchMethodException,
                // which is reported as 446.
                nv = c.newInstance(new Object[]
                {
                    value
                });
            }

            xfd.getHandler().setValue(o, nv);

            // make tag special operations here
            if (o instanceof TaggedCBusEntityType)
            {
                // Indexes are rebuilt only for tagged objects, and only after the new value has
                // been set.
                if (fieldName.equals("Address"))
                {
                    // nothing more to do for an address change
                }
                else if (fieldName.equals("TagName"))
                {
                    newTagName = value;
                }

                // rebuild db to actualize the change
                database.rebuildIndexes();
            }
        }
        catch (Exception ex)
        {
            // Any failure in lookup, conversion or setting is reported as 446. Nothing is logged
            // in that case.
            rsp.setPendingReply(446, "Unable to set: " + ex.getMessage());
            return false;
        }

        // log the change
        database.logTagChange(name, oldName, newTagName);
        // finished.
        sendOk(rsp);

        // For untagged objects, the logged old and new tag names are both null.
        return false;
    }
}
