package unnamed;

import com.brinono.cgate.cmd.Response;
import com.brinono.cgate.sys.AccessContext;
import com.brinono.cgate.tag.TagAddressException;
import com.brinono.cgate.tag.base.DeepTreeCopyException;
import com.brinono.cgate.tag.model.OIDType;
import com.brinono.cgate.tag.model.TaggedCBusEntityType;

import java.util.StringTokenizer;
import java.util.Vector;

import org.exolab.castor.mapping.FieldHandler;
import org.exolab.castor.xml.XMLClassDescriptor;
import org.exolab.castor.xml.XMLFieldDescriptor;

/**
 * The "dbcopysafe" command: copies a tag database element under a destination element.
 */
public final class DbCopySafeCommand extends AbstractCommand  {

	/**
	 * Constructor - registers the command with the Command Registry.
	 */
	public DbCopySafeCommand() {
		accessChecker = new AccessLevel(3);
		CommandRegistry.registerCommand("dbcopysafe", this);
	}

	/**
	 * Copies the element at the source address under the element at the
	 * destination address.
	 *
	 * @param  ctx  the context in which the Command is being executed
	 * @param  tok  the tokeniser containing the command to be executed
	 * @param  rsp  provides a means by which a response can be sent to the
	 *      Client
	 * @return always false
	 */
	@Override
	public final boolean execute(AccessContext ctx, StringTokenizer tok, Response rsp) {
		// we will copy the contents of sourceAddress to destAddress
		// we will only accept one unique sourceAddress for the command
		// we will only accept one unique destinationAddress for the command

		// optional new address for new object
		// defaults to ""

		// optional new tagName for new object
		// defaults to ""

		// Get the source address
		String sourceAddress = nextArgument(tok);
		if (sourceAddress == null) {
			sendBadRequest(rsp);
			return false; // we are done.
		}

		// Get the destination address we expect there to be another parm.
		String destAddress = nextArgument(tok);
		if (destAddress == null) {
			sendBadRequest(rsp);
			return false; // we are done.
		}

		// Get the potential new address.
		// optional
		String newAddress = nextArgument(tok);
		if (newAddress == null) {
			newAddress = "";
		}
		// Get the potential new tag name
		// optional
		String newTagName = readRemainder(tok);
		if (newTagName == null) {
			newTagName = "";
		}

		CGateTagDatabase sourceDB = TagDatabaseRegistry.resolveDatabase(ctx.getPrincipal(), sourceAddress);
		CGateTagDatabase destDB = TagDatabaseRegistry.resolveDatabase(ctx.getPrincipal(), destAddress);

		if (sourceDB == null || destDB == null) {
			replyNoTagDatabase(rsp);
			return false;
		}

		// here we deal with the source action
		// get the set of possible objects to use in our copy action
		Vector cbusEntityObjects = new Vector();
		Vector cbusEntityObjectsContainerObjects = new Vector();
		Vector cbusEntityObjectsContainerDesc = new Vector();
		Vector cbusEntityObjectsDesc = new Vector();

		try {
			// The source lookup fills the vectors in the order objects, container objects,
			// descriptors, container descriptors, so index 0 of each list refers to the same found
			// element.
			sourceDB.collectObjectPaths(sourceAddress, cbusEntityObjects,
					cbusEntityObjectsContainerObjects, cbusEntityObjectsDesc, cbusEntityObjectsContainerDesc);
		} catch (TagAddressException e) {
			rsp.setPendingReply(401, "Bad source address: " + e.getMessage());
			return false; // we are done
		}
		// handle the special case of unique object and descriptor source result
		if (cbusEntityObjects.size() == 1 && cbusEntityObjectsDesc.size() == 1) {
			// sourceAddr results represent a precisely found source element
		} else {
			// Exactly one object and one descriptor are required, because a wildcard or ambiguous
			// address would leave no single element to copy.
			rsp.setPendingReply(401, "Source Address is not unique.");
			return false;
		}

		// now we need the address of the destination

		Vector cbusEntityObjectsContainerObjects2 = new Vector();
		Vector cbusEntityObjects2 = new Vector();
		Vector cbusEntityObjectsContainerDesc2 = new Vector();
		Vector cbusEntityObjectsDesc2 = new Vector();
		try {
			// The destination call passes its vectors in a different order than the source call,
			// so the list named ContainerObjects2 receives the first output slot; the uniqueness
			// check and the get(0) reads below depend on that exact order.
			destDB.collectObjectPaths(destAddress, cbusEntityObjectsContainerObjects2, cbusEntityObjects2,
					cbusEntityObjectsContainerDesc2, cbusEntityObjectsDesc2);
		} catch (TagAddressException e) {
			rsp.setPendingReply(401,
					"Bad destination address: " + e.getMessage());
			return false; // we are done. return 401
		}
		// handle the special case of unique container object and descriptor dest result
		if (cbusEntityObjectsContainerObjects2.size() == 1 && cbusEntityObjectsContainerDesc2.size() == 1) {
			// destAddr results represent a precisely found destination
		} else {
			// The check looks only at the container object and container descriptor lists, since
			// the copied element is attached to the object found there.
			rsp.setPendingReply(401, "Destination Address is not unique.");
			return false;
		}

		// SOURCE
		Object o = cbusEntityObjects.get(0); // the source element that we are
												// copying
		XMLClassDescriptor theObjectDesc = (XMLClassDescriptor)cbusEntityObjectsDesc.get(0);
		// DESTINATION
		Object containerObject = cbusEntityObjectsContainerObjects2.get(0); // the
		// parent element of the target destination
		XMLClassDescriptor containerDesc = (XMLClassDescriptor)cbusEntityObjectsContainerDesc2.get(0);

		// copyTree is only available on DeepCopyableTagNode, so any other source type is refused
		// before validation begins.
		if (!(o instanceof DeepCopyableTagNode)) {
			rsp.setPendingReply(408, "Source element can not be copied");
			return false; // we are done. return 408
		}
		Object oldContainerObject = cbusEntityObjectsContainerObjects.get(0);
		// A null parent on either side would leave nothing to compare for the sibling rule and
		// nothing to attach the copy to.
		if (oldContainerObject == null || containerObject == null) {
			rsp.setPendingReply(401, "Can't get source or destination parent element");
			return false; // we are done. return 401
		}

		// BEGIN newAddress newTagName VALIDATION

		// address is required as a parameter
		// when source and destination are siblings
		if (o instanceof TaggedCBusEntityType) {
			// Determine what addressing options the source object and
			// destination hierarchy context requires/implies.
			if (oldContainerObject == containerObject
			// newAddress and newTagName are required fields within the
					// same folder (XML sibling schema)
					) { // destination and source node are the same
				// Under the same parent, reusing the source address or tag name would duplicate a
				// sibling, so both values must be supplied explicitly.
				if (newAddress.isEmpty()) {
					rsp.setPendingReply(401,
							"Destination address is required for this object when copying under the same node");
					return false;
				}
				if (newTagName.isEmpty()) {
					rsp.setPendingReply(401,
							"Destination tag name is required for this object when copying under the same node");
					return false;
				}
			} else { // different parents , so default newAddress and
						// newTagName to the source values if not provided
				if (newAddress.isEmpty() || newTagName.isEmpty()) {
					// default newAddress newTagName to original values
					TaggedCBusEntityType ot = (TaggedCBusEntityType)o;
					if (newAddress.isEmpty()) {
						newAddress = ot.getAddress();
					}
					if (newTagName.isEmpty()) {
						newTagName = ot.getTagName();
					}
				}

			}
			// Check for valid address parameter
			final String sourceTypeName = o.getClass().getSimpleName();
			// Whether an address is required depends on the simple class name of the source, so
			// renaming a model class changes the outcome of this check.
			if (parseBoolean(sourceTypeName)) {
				if (!validateElementAddress(newAddress, rsp)) {
					return false;
				}
			}

			// Validate the final newAddress
			if (!checkAddressUnused(destDB, containerObject, newAddress, rsp)) {
				return false;
			}
			if (!checkTagNameUnused(destDB, containerObject, newTagName, rsp)) {
				return false;
			}

		}

		// BEGIN INSERT OF COPIED OBJECT

		// copy the object
		Object newO = null;
		try {
			// The copy is made only after every validation has passed, so a rejected request never
			// creates an orphan tree.
			newO = ((DeepCopyableTagNode)o).copyTree(null, false, true);
		} catch (DeepTreeCopyException e) {
			rsp.setPendingReply(408, "Can not perform copy: " + e.getMessage());
			return false; // return 408
		}
		// The new address and tag name are applied to the copy, never to the source, which stays
		// unchanged.
		if (newO instanceof TaggedCBusEntityType) {
			((TaggedCBusEntityType)newO).setAddress(newAddress);
			((TaggedCBusEntityType)newO).setTagName(newTagName);
		}

		// The container descriptor is searched by the source XML name; a missing field means the
		// destination parent cannot hold this element type.
		XMLFieldDescriptor fd = containerDesc.getFieldDescriptor(theObjectDesc.getXMLName(), null, null);
		if (fd == null) {
			rsp.setPendingReply(408, "Source and destination element types do not match");
			return false;
		}
		FieldHandler handler = fd.getHandler();

		if (handler == null) { // failed to get handler
			rsp.setPendingReply(408, "Unable to set field");
			return false;
		}

		// The value is written through the Castor field handler; indexes are rebuilt afterwards so
		// lookups include the new element.
		handler.setValue(containerObject, newO);

		// finally refresh the indexes for the copied object
		destDB.rebuildIndexes();

		// The tag change is logged only when both the parent and the copy are tagged entities,
		// using the parent's tag name as the old value and the copy's as the new.
		if (containerObject instanceof TaggedCBusEntityType && newO instanceof TaggedCBusEntityType) {
			TaggedCBusEntityType t = (TaggedCBusEntityType)containerObject;
			TaggedCBusEntityType n = (TaggedCBusEntityType)newO;
			destDB.logTagChange(destAddress, t.getTagName(), n.getTagName());
		}
		if (newO instanceof OIDType) {
			// Code 301 returns the OID of the new element, so clients can address it without a
			// second lookup.
			rsp.setPendingReply(301, "OID=" + ((OIDType)newO).getOID());
		} else {
			sendOk(rsp);
		}

		return false;

	}

}
