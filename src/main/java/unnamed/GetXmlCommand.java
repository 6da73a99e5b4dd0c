/*
 * Handles the dbgetxml command. It takes one object address, resolves the caller's tag database,
 * and finds every object matching that address. Each match is marshalled to XML with Castor into
 * the response buffer, between a 343 begin reply and a 344 end reply. A marshalling failure for
 * one object gives a 444 reply, and the loop then moves on to the next match.
 */
package unnamed;

import com.brinono.cgate.cmd.Response;
import com.brinono.cgate.sys.AccessContext;
import com.brinono.cgate.tag.TagAddressException;
import com.brinono.cgate.tag.TagXmlNaming;

import java.io.IOException;
import java.util.Enumeration;
import java.util.StringTokenizer;
import java.util.Vector;

import org.castor.xml.XMLProperties;

import org.exolab.castor.xml.MarshalException;
import org.exolab.castor.xml.Marshaller;
import org.exolab.castor.xml.ValidationException;

/***
 * dbgetxml returns the XML dbase file of the requested object.
 * 
 * <h3>CIS format</h3>
 * 
 * <h4>Request:</h4>
 * 
 * <pre>
 *  dbgetxml &lt;objectaddress&gt;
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
 * <td>444</td>
 * <td>XML creation failed</td>
 * </tr>
 * </table>
 */
public final class GetXmlCommand extends AbstractDbCommand
{
    public GetXmlCommand()
    {
        accessChecker = new AccessLevel(2);
        // Building an instance registers it under "dbgetxml" at access level 2.
        CommandRegistry.registerCommand("dbgetxml", this);
    }

    @Override
    public final boolean execute(final AccessContext ac, final StringTokenizer st, final Response rsp)
    {
        String name = nextArgument(st);
        if (name == null)
        {
            sendBadRequest(rsp);
            return false;
        }

        // Trying to look up an object fails if no database is loaded.
        // The respoonse should be something indicating the dataase doesn't
        // esist.

        CGateTagDatabase database = TagDatabaseRegistry.resolveDatabase(ac.getPrincipal(), name);
        if (database == null)
        {
            replyNoTagDatabase(rsp);
            return false;
        }

        Vector v;
        try
        {
            // The raw argument is used as given, with trailing slashes left in place.
            v = database.findObjects(name);
        }
        catch (TagAddressException e)
        {
            rsp.setPendingReply(401, e.getMessage());
            return false;
        }

        // An empty match vector sends no reply lines at all.
        for (Enumeration e = v.elements(); e.hasMoreElements();)
        {
            Object o = e.nextElement();

            try
            {
                rsp.setPendingReply(343, "Begin XML snippet");

                // A new Marshaller is made for each object, and it writes straight into the
                // response's buffer writer.
                Marshaller marshal = new Marshaller(rsp.getBufferWriter());

                marshal.setProperty(XMLProperties.XML_NAMING, TagXmlNaming.class.getName());

                {
                    // Validation is on by default and is turned off only if the config value is
                    // something other than "yes", compared case-insensitively.
                    String validate = ConfigUtil.getConfigValue("tag-validate-db", "yes");

                    marshal.setValidation(validate.equalsIgnoreCase("yes"));
                }

                marshal.setSuppressNamespaces(true);

                marshal.setEncoding(TagDbFileStore.encoding);

                marshal.marshal(o);

                // The buffer is flushed before the 344 reply so that the XML comes out ahead of
                // it.
                rsp.flushBuffer();

                rsp.setPendingReply(344, "End XML snippet");
            }
            catch (MarshalException ex)
            {
                // If marshalling fails after 343 was queued, 444 is sent in place of 344.
                rsp.setPendingReply(444, "XML creation failed: " + ex.getMessage());
            }
            catch (ValidationException ex)
            {
                rsp.setPendingReply(444, "XML creation failed: " + ex.getMessage());
            }
            catch (IOException ex)
            {
                rsp.setPendingReply(444, "XML creation failed: " + ex.getMessage());
            }
        }

        return false;
    }
}
