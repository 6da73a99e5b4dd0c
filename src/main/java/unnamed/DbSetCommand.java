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

/**
 * DBSETSAFE command.
 * <pre>
 * Format is: DBSETSAFE [path] [value]
 * where [path] is a slash delimited path to a field of an object.
 * 
 * SET commands to objects.  Address must resolve to a single existing object.
 * If the address specified resolves to more than one object, then an error will be returned.
 * If the referenced Tag  object does not exist it will return with 401
 * The OID field can not be changed.
 * 
 * </pre>
 */
public final class DbSetCommand extends AbstractCommand
{
	public DbSetCommand()
	{
		super();
		accessChecker = new AccessLevel(3);
		CommandRegistry.registerCommand("dbsetsafe", this);
	}

	@Override
	public final boolean execute(final AccessContext context,
			final StringTokenizer command, final Response response)
	{
		String name = nextArgument(command);
		if (name == null)
		{
			sendBadRequest(response);
			return false;
		}

		// Split at the last slash, so "a/b/Field" gives part "Field" and parent "a/b". With no
		// slash, lastIndexOf returns -1 and the parent substring throws, which is reported as 401.
		int len = name.lastIndexOf('/');
		String partName;
		String parentName;

		try
		{
			partName = name.substring(len + 1, name.length());
			parentName = name.substring(0, len);
		} catch (final IndexOutOfBoundsException e)
		{
			response.setPendingReply(401, "Bad object address");
			return false;
		}

		String partValue = readRemainder(command);

		CGateTagDatabase tagBase = TagDatabaseRegistry.resolveDatabase(
				context.getPrincipal(), parentName);
		if (tagBase == null)
		{
			replyNoTagDatabase(response);
			return false;
		}

		Vector<Object> objVector = new Vector<Object>();
		Vector<XMLClassDescriptor> descVector = new Vector<XMLClassDescriptor>();
		Vector<Object> parentVector = new Vector<Object>();
		Vector<XMLClassDescriptor> pdescVector = new Vector<XMLClassDescriptor>();

		try
		{
			tagBase.collectObjectPaths(parentName, objVector, parentVector,
					descVector, pdescVector);
		} catch (final TagAddressException e)
		{
			response.setPendingReply(401, e.getMessage());
			return false;
		}

		// The path must name exactly one object, because a single field on a single object is set.
		if (objVector.size() != 1 || descVector.size() != 1)
		{
			response.setPendingReply(401,
					"Address is not unique. Unique address required for dbset operation");
					return false;
		}

		Object obj = objVector.get(0);
		XMLClassDescriptor desc = descVector.get(0);
		String oldTagName = null;
		String newTagName = null;

		if (desc == null || obj == null)
		{
			response.setPendingReply(401, "Field not available");
			return false;
		}

		// The tag name is captured before any change so that logTagChange can record both the old
		// and the new name.
		if (obj instanceof TaggedCBusEntityType)
		{
			oldTagName = ((TaggedCBusEntityType) obj).getTagName();
			newTagName = oldTagName;
		}

		try
		{
			XMLFieldDescriptor fieldDesc = desc.getFieldDescriptor(partName,
					null, null);

			if (fieldDesc == null)
			{
				response.setPendingReply(401, "Field not found");
				return false;
			}
			else if (partName.equals("Address")) {
				Boolean valid = false;
				/*
				 * It's an address, make sure it's well formatted and unused... 
				 */
				Object parent = parentVector.get(0);

				valid = validateUpdate(tagBase, parent,
						obj.getClass().getSimpleName(), partValue, null,
						response);
				if (!valid)
					return false;
			}
			else if (partName.equals("TagName")) {
				
				// The current value is read before the field is overwritten, so its index entry
				// can be found by the old name.
				String oldValue = (String) fieldDesc.getHandler().getValue(obj);
				// remove tag name record for this object out of index
				tagBase.tagNameIndex.remove(oldValue, obj);
				
				if (partValue == null || partValue.isEmpty()) {
					response.setPendingReply(401, "TagName can't be null or blank");
					tagBase.rebuildIndexes();
					return false;
				}
				
				Object parent = parentVector.get(0);

				Boolean valid = validateUpdate(tagBase, parent,
						obj.getClass().getSimpleName(), null, partValue,
						response);
				if (!valid)
				{
					tagBase.rebuildIndexes();
					return false;
				}
			}
			else if (partName.equals("OID")) {
				response.setPendingReply(408, "OID field can not be changed");
				return false;
			}

			// Convert the text to the field's type. String and Date fields receive the raw text. A
			// boolean field is false unless the text is "true", ignoring case. A long field that
			// is not numeric throws. Any other type needs a public constructor taking one String.
			Object[] params = new Object[1];
			Class<?> fieldType = fieldDesc.getFieldType();
			Object fieldObj;

			if (fieldType == String.class)
			{
				params[0] = partValue;
			}
			else if (fieldType == Boolean.TYPE)
			{
				params[0] = new Boolean(partValue);
			}
			else if (fieldType == Date.class)
			{
				params[0] = partValue;
			}
			else if (fieldType == Long.TYPE)
			{
				params[0] = new Long(partValue);
			}
			else
			{
				Constructor<?> constructor = fieldType
						.getConstructor(new Class[] { String.class });

				params[0] = constructor.newInstance(partValue);
			}

			fieldObj = params[0];

			fieldDesc.getHandler().setValue(obj, fieldObj);

			// Indexes are rebuilt only for tagged entities. The new tag name differs from the old
			// one only when TagName itself was set.
			if (obj instanceof TaggedCBusEntityType)
			{
				if (partName.equals("TagName"))
				{
					newTagName = partValue;
				}

				tagBase.rebuildIndexes();
			}
		} catch (final Exception e)
		{
			response.setPendingReply(446, "Unable to set: " + e.getMessage());
			return false;
		}

		// This is reached only after a successful set.
		tagBase.logTagChange(parentName, oldTagName, newTagName);

		sendOk(response);

		// Every path returns false; the outcome is carried only by the pending reply.
		return false;
	}
	
	/**
	 * oa is a new address and nt is a new tag name; pass null for whichever is not being changed.
	 * The format check runs only when parseBoolean accepts the class name. Uniqueness is checked
	 * against the parent. Returns false at the first failing check.
	 */
	private Boolean validateUpdate(CGateTagDatabase tagBase, Object parent, String objClass, String oa , String nt, Response response) {
		/*
		 * It's an address, make sure it's well formatted... 
		 */
		
		if (oa != null)
		if (parseBoolean(objClass))
			if (!validateElementAddress(oa, response))
				return false;
		/*
		 * It's an address, make sure doesn't already exist...
		 */
		if (oa != null)
			if (!checkAddressUnused(tagBase, parent, oa, response))
				return false;
		/*
		 * It's a TagName, make sure doesn't already exist... 
		 */
		if (nt != null) 
			if (!checkTagNameUnused(tagBase, parent, nt, response))
				return false;
		
		return true;
	}

}
