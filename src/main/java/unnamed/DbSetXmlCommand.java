/*
 * Replaces one existing object in the tag database with a new object built from XML that the
 * client supplied before the command. The single path argument must resolve, through
 * collectObjectPaths, to exactly one object together with its parent and descriptors. The XML is
 * unmarshalled into the object's own class and swapped into the parent's field. The indexes are
 * then rebuilt and the change logged, and success replies 301 with the new object's OID, or "-"
 * when it has none.
 */
package unnamed;

import com.brinono.cgate.cmd.Response;
import com.brinono.cgate.sys.AccessContext;
import com.brinono.cgate.tag.TagAddressException;
import com.brinono.cgate.tag.TagXmlNaming;
import com.brinono.cgate.tag.model.OIDType;
import com.brinono.cgate.tag.model.TaggedCBusEntityType;

import java.io.StringReader;
import java.lang.reflect.Array;
import java.lang.reflect.Method;
import java.util.StringTokenizer;
import java.util.Vector;

import org.castor.xml.XMLProperties;
import org.exolab.castor.mapping.FieldHandler;
import org.exolab.castor.xml.Unmarshaller;
import org.exolab.castor.xml.XMLClassDescriptor;
import org.exolab.castor.xml.XMLFieldDescriptor;

/**
 * DBSETXML command.
 * <pre>
 * 
 * Format is: DBSETXML [path]
 * where [path] is a slash delimited path to an existing object.
 * XML data must follow.
 * 
 * </pre>
 */
public final class DbSetXmlCommand extends AbstractDbCommand
{

	public DbSetXmlCommand()
	{
		super();
		accessChecker = new AccessLevel(4);
		CommandRegistry.registerCommand("dbsetxml", this);
	}

	@Override
	public final boolean execute(AccessContext context, StringTokenizer command,
			Response response)
	{
		String name = nextArgument(command);

		if (name == null)
		{
			sendBadRequest(response);
			return false;
		}

		// The XML body is read from the response's output buffer, not from the command tokens; a
		// null buffer means no body was supplied.
		StringBuffer xmlbuf = response.outputBuffer;

		if (xmlbuf == null)
		{
			response.setPendingReply(408, "No XML data supplied");
			return false;
		}

		StringReader xml = new StringReader(xmlbuf.toString());

		CGateTagDatabase tagBase = TagDatabaseRegistry.resolveDatabase(
				context.getPrincipal(), name);

		if (tagBase == null)
		{
			replyNoTagDatabase(response);
			return false;
		}

		Vector<Object> objVector = new Vector<Object>();
		Vector<Object> parentVector = new Vector<Object>();
		Vector<XMLClassDescriptor> descVector = new Vector<XMLClassDescriptor>();
		Vector<XMLClassDescriptor> pdescVector = new Vector<XMLClassDescriptor>();

		try
		{
			tagBase.collectObjectPaths(name, objVector, parentVector,
					descVector, pdescVector);
		} catch (final TagAddressException e)
		{
			response.setPendingReply(401, e.getMessage());
			return false;
		}

		// Each of the three lists must hold exactly one entry, so a path matching several objects
		// is rejected before any XML is parsed.
		if (objVector.size() != 1 || descVector.size() != 1
				|| parentVector.size() != 1)
		{
			response.setPendingReply(
					401,
					"Address is not unique. Unique address required for DBSETXML");
					return false;
		}

		Object obj = objVector.get(0);
		Object parent = parentVector.get(0);
		XMLClassDescriptor desc = descVector.get(0);
		XMLClassDescriptor pdesc = pdescVector.get(0);

		response.sendDebug("object is:" + obj);
		response.sendDebug("parent is:" + parent);
		response.sendDebug("desc is:" + desc);
		response.sendDebug("parentDesc is:" + pdesc);

		if (desc == null || obj == null)
		{
			response.setPendingReply(
					401,
					"Element not available.  DBSETXML requires and existing element.  Make a new one with  with DBADD if needed.");
			return false;
		}

		Object newobj = null;

		try
		{
			// The unmarshaller is bound to the existing object's class, so the XML must describe
			// the same kind of element. Lenient sequence order accepts child elements in any
			// order, and validation runs only when the tag-validate-db setting is yes, which is
			// the default.
			Unmarshaller unmarshaller = new Unmarshaller(obj.getClass());

			unmarshaller.setProperty(XMLProperties.XML_NAMING, TagXmlNaming.class.getName());

			unmarshaller.setProperty(
					"org.exolab.castor.xml.lenient.sequence.order", "true");

			unmarshaller.setWhitespacePreserve(true);
			unmarshaller.setValidation(
					ConfigUtil.getConfigValue("tag-validate-db",
							"yes").equalsIgnoreCase("yes"));

			newobj = unmarshaller.unmarshal(xml);
		} catch (final Exception e)
		{
			response.setPendingReply(446, "Unable to set XML: "
					+ e.getMessage());
			return false;
		}

		try
		{
			String fieldName = desc.getXMLName();
			response.sendDebug("child's name is " + fieldName);
			XMLFieldDescriptor fieldDesc = pdesc.getFieldDescriptor(fieldName,
					null, null);

			FieldHandler handler = fieldDesc.getHandler();

			Object fieldObj = handler.getValue(parent);

			response.sendDebug("field value is:" + fieldObj);

			// if it's an array, replace the item that is obj with newobj
			if (fieldObj.getClass().isArray())
			{
				// A new array of the object's class is built and elements are compared by
				// reference, so only the exact resolved instance is replaced; for example [a, obj,
				// c] becomes [a, newobj, c].
				int len = Array.getLength(fieldObj);
				Object ary = Array.newInstance(obj.getClass(), len);
				for (int x = 0; x < len; x++)
				{
					Object item = Array.get(fieldObj, x);

					if (item != obj)
					{
						Array.set(ary, x, item);
					}
					else
					{
						Array.set(ary, x, newobj);
					}
				}

				// The array is stored through a reflective setter named "set" plus the XML name,
				// whose parameter must be exactly this array type; any exception here is reported
				// as 401, like every other failure in this block.
				Method mset = parent.getClass()
						.getMethod("set" + fieldName, ary.getClass());

				mset.invoke(parent, ary);
			}
			else
			{
				handler.setValue(parent, newobj);
			}

			// The replaced instance's entries are removed from the address, tag-name and OID
			// indexes before the full rebuild that follows a successful swap.
			if (obj instanceof TaggedCBusEntityType)
			{
				tagBase.removeFromAddressIndex(obj);
				tagBase.removeFromTagIndex(obj);
			}

			if (obj instanceof OIDType)
			{
				tagBase.removeFromOidIndex(obj);
			}
		} catch (final Exception e)
		{
			response.setPendingReply(
					401,
					"Unable to set element: " + e.getMessage());
			return false;
		}

		tagBase.rebuildIndexes();

		tagBase.logTagChange(name, (String) null, (String) null);

		String oid = "-";

		if (newobj instanceof OIDType)
		{
			oid = ((OIDType) newobj).getOID();
		}

		if (oid == null)
		{
			oid = "-";
		}

		response.setPendingReply(301, "OID=" + oid);

		return false;
	}

}
