package unnamed;

import com.brinono.cgate.cmd.Response;
import com.brinono.cgate.sys.AccessContext;
import com.brinono.cgate.tag.TagAddressException;
import com.brinono.cgate.tag.model.OIDType;
import com.brinono.cgate.tag.model.TaggedCBusEntityType;

import java.lang.reflect.Array;
import java.lang.reflect.Method;
import java.util.StringTokenizer;
import java.util.Vector;

import org.exolab.castor.mapping.FieldHandler;
import org.exolab.castor.xml.XMLClassDescriptor;
import org.exolab.castor.xml.XMLFieldDescriptor;

/**
 * The command to delete an entry in the tag database.
 */
public final class DbDeleteCommand extends AbstractDbCommand {

	/**
	 * Constructor - registers the command with the Command Registry.
	 */
	public DbDeleteCommand() {
		accessChecker = new AccessLevel(3);
		CommandRegistry.registerCommand("dbdelete", this);
	}

	/**
	 * Executes the command, if successful returns 200.
	 *
	 * @param  ctx  The context in which the command is running.
	 * @param  tok  The arguments to the command.
	 * @param  rsp  The response channel.
	 * @return      Always false.
	 */
	@Override
	public final boolean execute(AccessContext ctx, StringTokenizer tok, Response rsp) {

		// address to be provided, otherwise bad request error

		String address = nextArgument(tok);
		if (address == null) {
			sendBadRequest(rsp);
			return false; // we are done
		}

		final CGateTagDatabase targetDB = TagDatabaseRegistry.resolveDatabase(ctx.getPrincipal(), address);

		if (targetDB == null) { // we need a database to freak out on this and respond not found
			replyNoTagDatabase(rsp);
			return false;
		}

		// search for source objects
		final Vector cbusEntityObjects = new Vector();
		final Vector cbusEntityObjectsContainerObjects = new Vector();
		final Vector cbusEntityObjectsContainerDesc = new Vector();
		final Vector cbusEntityObjectsDesc = new Vector();

		try {
			targetDB.collectObjectPaths(address, cbusEntityObjects, cbusEntityObjectsContainerObjects,
					cbusEntityObjectsDesc, cbusEntityObjectsContainerDesc);
		} catch (TagAddressException e) {
			rsp.setPendingReply(401, e.getMessage());
			return false;
		}
		// handle the special case of unique object and descriptor result
		if (cbusEntityObjects.size() == 1 && cbusEntityObjectsDesc.size() == 1
				&& cbusEntityObjectsContainerObjects.size() == 1) {
			// sourceAddr results represent a precisely found source element
		} else {
			rsp.setPendingReply(401, "Address is not unique. Unique address required for dbdelete");
			return false;
		}
		// we now have an object description
		// retrieve the container and actual object for the address
		final Object objectToDelete = cbusEntityObjects.get(0);
		final Object theContainer = cbusEntityObjectsContainerObjects.get(0);

		final XMLClassDescriptor theObjectContainerDesc = (XMLClassDescriptor)cbusEntityObjectsContainerDesc.get(0);
		final XMLClassDescriptor theObjectDesc = (XMLClassDescriptor)cbusEntityObjectsDesc.get(0);

		// These info lines show the object, its parent and both descriptors before any change is
		// made.
		rsp.sendDebug("object is:" + objectToDelete);
		rsp.sendDebug("parent is:" + theContainer);
		rsp.sendDebug("desc is:" + theObjectDesc);
		rsp.sendDebug("parentDesc is:" + theObjectContainerDesc);

		if (objectToDelete == null || theObjectDesc == null) {
			rsp.setPendingReply(401, "Element not available");
			return false;
		}

		try {
			final String fieldName = theObjectDesc.getXMLName();
			rsp.sendDebug("child's name is " + fieldName);
			// within the container, find the child
			final XMLFieldDescriptor theFD = theObjectContainerDesc.getFieldDescriptor(fieldName, null, null);
			final FieldHandler getFH = theFD.getHandler();

			final Object theContainerField = getFH.getValue(theContainer);
			rsp.sendDebug("field value is:" + theContainerField);

			// An array field is replaced with a copy that is one element shorter. Identity
			// comparison removes only this instance, not equal ones.
			if (theContainerField.getClass().isArray()) {
				// the field is an array, so set it to a copy
				// that leaves out the element being deleted
				int yi = 0;
				final int ycajcount = Array.getLength(theContainerField);
				// The new array uses the runtime class of the deleted object as its component
				// type, so the setter found by reflection must accept an array of that exact type.
				final Object newFieldArray = Array.newInstance(objectToDelete.getClass(), ycajcount - 1);

				// build a list excluding the old ref
				for (int i = 0; i < ycajcount; i++) {
					if (!(Array.get(theContainerField, i) == objectToDelete)) {
						Array.set(newFieldArray, yi, Array.get(theContainerField, i));
						yi++;
					}
				}

				// The setter is looked up as "set" plus the XML name, so the XML name must match
				// the Java property name, including case.
				final Method m2 = theContainer.getClass().getMethod("set" + fieldName,
						new Class[] {newFieldArray.getClass()});
				m2.invoke(theContainer, new Object[] {newFieldArray});
			} else {
				// is a single reference
				// single field reference is set to null to delete the element
				getFH.setValue(theContainer, null);
			}
			// remove the deleted element from the database indexes
			if (objectToDelete instanceof TaggedCBusEntityType) {
				final TaggedCBusEntityType tcbet = (TaggedCBusEntityType)objectToDelete;
				targetDB.removeFromAddressIndex(tcbet);
				targetDB.removeFromOidIndex(tcbet);
				targetDB.removeFromTagIndex(tcbet);

			} else {
				if (objectToDelete instanceof OIDType) {
					targetDB.removeFromOidIndex((OIDType)objectToDelete);
				}
			}
		} catch (Exception e) {
			rsp.setPendingReply(401, "Unable to delete element: " + e.getMessage());
			return false;
		}

		targetDB.logTagChange(address, null, null);

		// END LOG TAGCHANGE

		sendOk(rsp);
		return false;
	}

}
