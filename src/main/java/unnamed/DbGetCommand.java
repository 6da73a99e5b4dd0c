package unnamed;

import com.brinono.cgate.cmd.Response;
import com.brinono.cgate.sys.AccessContext;
import com.brinono.cgate.tag.TagAddressException;

import java.lang.reflect.Array;
import java.util.Enumeration;
import java.util.StringTokenizer;
import java.util.Vector;

import org.exolab.castor.xml.ResolverException;
import org.exolab.castor.xml.XMLClassDescriptor;
import org.exolab.castor.xml.XMLFieldDescriptor;

/**
 * The command to read entry/entries in the tag database.
 */

public final class DbGetCommand extends AbstractDbCommand {

	/**
	 * Constructor - registers the command with the Command Registry.
	 */
	public DbGetCommand() {
		accessChecker = new AccessLevel(2);
		CommandRegistry.registerCommand("dbget", this);
	}

	/**
	 * Executes the command, responds with 342 messages followed by a closing response.
	 *
	 * @param  ctx  The context in which the command is running.
	 * @param  tok  The arguments to the command.
	 * @param  rsp  The response channel.
	 * @return      Always false.
	 */
	@Override
	public final boolean execute(AccessContext ctx, StringTokenizer tok, Response rsp) {

		// get the parameter values and validate
		// we limit the action to a single address

		String address = nextArgument(tok);

		// Only one address is accepted. Any second token rejects the request before the database
		// is searched.
		if (nextArgument(tok) != null) {
			sendError(rsp, "Too many parameters");
			return false;
		}

		// Trailing slashes are stripped so "a/b//" resolves the same as "a/b"; a null address
		// stays null and gets a bad request.
		address = trimTrailingSlashes(address);

		if (address == null) {
			sendBadRequest(rsp);

			return false;
		}

		final CGateTagDatabase targetDB = TagDatabaseRegistry.resolveDatabase(ctx.getPrincipal(), address);

		if (targetDB == null) { // we need a database to freak out on this and respond not found
			replyNoTagDatabase(rsp);
			return false;
		}

		// start processing the command

		final Vector<AddressedObject> addresses = new Vector();

		final Vector cbusEntityObjects = new Vector();
		final Vector cbusEntityObjectsDesc = new Vector();
		final Vector cbusEntityObjectsContainerDesc = new Vector();
		final Vector cbusEntityObjectsContainerObjects = new Vector();

		try {
			targetDB.collectAddress(address, cbusEntityObjects,
					cbusEntityObjectsContainerObjects,
					cbusEntityObjectsDesc,
					cbusEntityObjectsContainerDesc,
					addresses);

			// An empty result is turned into the same 401 path as an address error, so every
			// failure ends with complete().
			if (cbusEntityObjects.isEmpty()) {
				throw new TagAddressException("object not found for address");
			}

		} catch (TagAddressException e) {
			rsp.setPendingReply(401, e.getMessage());
			rsp.flushReply();

			return false;
		}

		final Enumeration e = addresses.elements();

		while (e.hasMoreElements()) {
			final AddressedObject ao = (AddressedObject)e.nextElement();
			final Object theObject = ao.object;
			final String theObjectPath = ao.name;

			XMLClassDescriptor descResult = null;
			// locate a class descriptor suitable for the object we are
			// interested in
			try {
				// exception thrown if object is not described
				descResult = targetDB.getDescriptorResolver().resolve(theObject.getClass().getName());
			} catch (ResolverException r) {
				descResult = null;
			}
			if (descResult == null) {
				rsp.setPendingReply(401, "Can not describe class");
			} else {
				// Only tag-model objects are broken into one 342 line per field; anything else
				// prints a single line using toString.
				if (theObject.getClass().getPackage().getName().equals("com.brinono.cgate.tag.model")) {
					final String objectPath = theObjectPath; // this will be the actual path of the object including
					// indexes

					final XMLFieldDescriptor[] elementDesc = descResult.getElementDescriptors();
					final XMLFieldDescriptor[] attributeDesc = descResult.getAttributeDescriptors();

					if (elementDesc == null && attributeDesc == null) {
						rsp.setPendingReply(401, "Fields or attributes not found");
					}
					if (attributeDesc != null) {
						for (int i = 0; i < attributeDesc.length; i++) {
							final Object returnValue = attributeDesc[i].getHandler().getValue(theObject);
							rsp.setPendingReply(342, objectPath + "/"
									+ attributeDesc[i].getXMLName() + "=" + returnValue);
						}
					}
					if (elementDesc != null) {

						for (int i = 0; i < elementDesc.length; i++) {
							Object returnValue = null;
							returnValue = elementDesc[i].getHandler().getValue(theObject);

							// Array elements report only their length, as name[n]={}, and nested
							// model objects report {}, so each reply stays one level deep.
							if (returnValue != null && returnValue.getClass().isArray()) {

								rsp.setPendingReply(342, objectPath + "/"
										+ elementDesc[i].getXMLName() + "["
										+ Integer.toString(Array.getLength(returnValue)) + "]={}");
							} else if (returnValue != null
									&& returnValue.getClass().getPackage().getName()
											.equals("com.brinono.cgate.tag.model")) {
								rsp.setPendingReply(342, objectPath + "/"
										+ elementDesc[i].getXMLName() + "={}");
							} else {
								rsp.setPendingReply(342, objectPath + "/"
										+ elementDesc[i].getXMLName() + "=" + returnValue);
							}

						}
					}
				} else { // the class of item you have traversed to is not in tagDB.
					rsp.setPendingReply(342, theObjectPath + "=" + theObject.toString());
				}

			}
		}
		rsp.flushReply();

		return false;
	}

	/**
	 * Returns null for null input; an input made only of slashes becomes the empty string.
	 */
	private static String trimTrailingSlashes(final String toTrim) {
		String back = null;
		if (toTrim != null) {

			for (back = new String(toTrim); back.endsWith("/"); back = back.substring(0, back.length() - 1)) {
				// strip one trailing slash per pass
			}
		}

		return back;
	}

}
