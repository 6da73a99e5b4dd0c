package unnamed;

import com.brinono.cgate.cbus.core.CBusBaseNetwork;
import com.brinono.cgate.cbus.core.CBusNetworksException;
import com.brinono.cgate.cbus.pp.PPInjector;
import com.brinono.cgate.cmd.Command;
import com.brinono.cgate.cmd.Response;
import com.brinono.cgate.project.ProjectException;
import com.brinono.cgate.sys.AccessContext;
import com.brinono.cgate.sys.SysEvent;
import com.brinono.cgate.tag.TagAddressException;
import com.brinono.cgate.tag.TagUpdateException;
import com.brinono.cgate.tag.model.Interface;
import com.brinono.cgate.tag.model.Network;
import com.brinono.cgate.tag.model.OIDType;
import com.brinono.cgate.tag.model.Project;

import java.util.StringTokenizer;
import java.util.Vector;

/**
 * This "dbcreatenet" command creates a new Network object, with an Interface object beneath it, under the
 * Project object of the tag database. The command depends on an existing Project object in the database as it
 * needs that containing object for our target Network.
 */
public final class DbCreateNetCommand extends AbstractDbCommand {

	/**
	 * Constructor - registers the command with the Command Registry.
	 */
	public DbCreateNetCommand() {
		accessChecker = new AccessLevel(4);
		CommandRegistry.registerCommand("dbcreatenet", this);
	}
	/**
	 * This executes the dbcreatenet command.
	 *
	 * @param  ctx  the Access Context in which this Command is running.
	 * @param  tok  tokenizer containing the parameters.
	 * @param  rsp  used for sending responses back to the client.
	 * @return      Always false.
	 */
	@Override
	public final boolean execute(AccessContext ctx, StringTokenizer tok, Response rsp) {

		int address;
		String tag;
		String interfaceType;
		String interfaceAddress;

		// CHECK INCOMING PARAMS
		// we need four params: <address> <tagname> <type> <interface-address>
		try {
			// The network address must lie between 0 and 255. A failed require call has already
			// sent its response and throws ArgException.
			address = requireIntegerInRange(nextArgument(tok), rsp, "address", 0, 255);
			// the tag name takes tokens until its double quotes are balanced
			String rawTag = "";
			if (tok != null) {
				while (tok.hasMoreTokens()) {
					// The first token starts rawTag; later tokens are appended after a single
					// space.
					if (rawTag.length() == 0) {
						rawTag = tok.nextToken();
					} else {
						rawTag = rawTag + " " + tok.nextToken();
					}
					// Tokens keep being joined while the count of double quotes is odd. For
					// example, "My Net" arrives as two tokens and is complete after the second,
					// when the quote count reaches 2.
					if (rawTag.replaceAll("[^\"]", "").length() % 2 == 0) {
						break;
					}
				}
			}
			tag = PPInjector.unquote(rawTag);
			interfaceType = requireString(nextArgument(tok), rsp, "type");
			interfaceAddress = requireToken(tok, rsp, "interface-address", true);
		} catch (Command.ArgException e) {
			return false;
		}
		// END CHECK INCOMING PARAMS

		final String addressAsString = String.valueOf(address);

		// START GET THE TAG DATABASE
		final CGateTagDatabase db = TagDatabaseRegistry.resolveDatabase(ctx.getPrincipal(), null); // this call finds proper DB based on either address or ctx
		if (db == null) { // we need a database to freak out on this and respond not found
			replyNoTagDatabase(rsp);
			return false;
		}
		// END GET THE TAG DATABASE

		// START GET THE PROJECT
		Vector resultsObjects = new Vector();
		try {
			resultsObjects = db.findObjects("Installation/Project");
		} catch (TagAddressException e) {
			rsp.setPendingReply(401, e.getMessage());
			return false;
		}

		// Exactly one Project object must exist, because the new network is added as its child.
		if (!(resultsObjects.size() > 0)) {
			rsp.setPendingReply(401, "No project in database");
			return false;
		} else if (!(resultsObjects.size() == 1)) {
			rsp.setPendingReply(401, "Project address is not unique in database");
			return false;
		}
		final Object o = resultsObjects.get(0);
		if (!(o instanceof Project)) {
			rsp.setPendingReply(401, "Wrong type for Project object");
			return false;
		}
		final Project containerObject = (Project)o;

		// END GET THE PROJECT

		// START VERIFY ADDRESS DOES NOT ALREADY EXIST
		resultsObjects = db.findObjectsQuietly(addressAsString);

		if (resultsObjects != null && !resultsObjects.isEmpty()) {
			rsp.setPendingReply(401, "Network address already exists in database");
			return false;
		}
		// END VERIFY ADDRESS DOES NOT ALREADY EXIST

		// START INSERT OBJECT INTO DATABASE

		// Remove an obsolete phantom network at this address first.

		com.brinono.cgate.project.Project project;
		try {
			project = ProjectRegistry.getProject(ctx.getPrincipal());
		} catch (ProjectException e) {
			rsp.setPendingReply(408, e.getMessage());
			return false;
		}

		final DebugLogger mgr = project.getNetworkManager();

		final ManagedObject found = mgr.getNetwork(addressAsString);

		if (found instanceof CBusBaseNetwork) {
			final CBusBaseNetwork net = (CBusBaseNetwork)found;

			// A phantom network already registered at this number in the network manager is
			// removed first, so the new network does not collide with it.
			if (found instanceof PhantomNetwork) {

				SysEvent.log(5, 743, net.signature, "Removing obsolete Phantom Network object.");

				try {
					mgr.removeNetwork(net);
				} catch (CBusNetworksException e) {
					rsp.setPendingReply(401, "Could not delete existing Phantom Network object");
					return false;
				}
			}
		}

		// Proceed with Network creation now

		OIDType addedObject = null;
		try {
			// addChild can allocate an OID before a wrong type is detected, which explains why the
			// error text warns about OID state.
			addedObject = db.addChild(containerObject, "Network");
		} catch (TagUpdateException e) {
			rsp.setPendingReply(401, "Could not add Network object");
			return false;
		}
		if (!(addedObject instanceof Network)) {
			rsp.setPendingReply(401,
					"Somehow did not create a Network object.  Warning: Hashed OIDs may now be polluted.");
			return false;
		}
		// now set the supplied attributes on the new object
		try {
			// NetworkNumber and Address both take the same decimal string.
			db.setField(addedObject, "NetworkNumber", addressAsString);
			db.setField(addedObject, "Address", addressAsString);
			db.setField(addedObject, "TagName", tag);

		} catch (TagUpdateException e) {
			rsp.setPendingReply(401, "Could not update property");
			return false;
		}

		// Now add the Interface object under the new Network
		OIDType added = null;
		try {
			added = db.addChild(addedObject, "Interface");
		} catch (TagUpdateException e) {
			rsp.setPendingReply(401, "Could not add Interface object");
			return false;
		}
		if (!(added instanceof Interface)) {
			rsp.setPendingReply(401,
					"Somehow did not create an Interface object.  Warning: Hashed OIDs may now be polluted.");
			return false;
		}

		try {
			db.setField(added, "InterfaceType", interfaceType);
			db.setField(added, "InterfaceAddress", interfaceAddress);

		} catch (TagUpdateException e) {
			rsp.setPendingReply(401, "Could not update property");
			return false;

		}

		// A null old and new tag name log a structural change at the network address.
		db.logTagChange(addressAsString, null, null);

		// END LOG TAGCHANGE

		if (addedObject instanceof OIDType) {
			rsp.setPendingReply(301, "OID=" + ((OIDType)addedObject).getOID());

		} else {
			sendOk(rsp);
		}

		// The indexes are rebuilt after the response has been sent, so the reply does not wait on
		// this step.
		db.rebuildIndexes();

		return false;
	}

}
