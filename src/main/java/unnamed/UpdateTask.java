/*
 * Carries out one dbupdate request. The first token is an address, and an optional second token
 * equal to unitdelete, in any case, turns on unit deletion. The address is resolved to managed
 * objects, and each network or unit among them is synchronised with the tag database, with
 * differences passed back through onDifference. The results go into a child Response as one 200 or
 * 408 reply per synchronised object and are flushed together.
 */
package unnamed;

import com.brinono.cgate.cbus.core.CBusBaseNetwork;
import com.brinono.cgate.cbus.core.CBusUnit;
import com.brinono.cgate.cmd.Response;
import com.brinono.cgate.sys.AccessContext;
import com.brinono.cgate.sys.AddressParseException;
import com.brinono.cgate.sys.AddressSyntaxException;
import com.brinono.cgate.sys.DoesNotExistException;
import com.brinono.cgate.tag.TagUpdateException;

import java.util.Enumeration;
import java.util.StringTokenizer;

final class UpdateTask implements ErrorReporter
{
	private DbUpdateCommand owner;
	private Response parent = null;

	UpdateTask(DbUpdateCommand owner)
	{
		super();
		this.owner = owner;
	}

	public final boolean execute(AccessContext context,
			StringTokenizer command, Response response)
	{
		if (command.hasMoreElements())
		{
			String addr = command.nextToken();

			boolean unitdelete = false;

			// A second token other than unitdelete is consumed and ignored.
			if (command.hasMoreElements())
			{
				if (command.nextToken().equalsIgnoreCase("unitdelete"))
				{
					unitdelete = true;
				}
			}

			CGateTagDatabase tagBase = TagDatabaseRegistry
					.resolveDatabase(context.getPrincipal(), addr);

			if (tagBase == null)
			{
				owner.replyNoTagDatabase(response);
				return false;
			}

			AddressResolver parser = new AddressResolver();
			EntityList elist;

			// Syntax errors give 400; a missing object or an unparsable address gives 401, with
			// the address put before the message.
			try
			{
				elist = parser.resolveAddress(context.getPrincipal(), addr,
						false, null);
			} catch (final AddressSyntaxException e3)
			{
				response.setPendingReply(400, e3.getMessage());
				return false;
			} catch (final DoesNotExistException e)
			{
				response.setPendingReply(401, addr + " (" + e.getMessage()
						+ ")");
				return false;
			} catch (final AddressParseException e2)
			{
				response.setPendingReply(401, addr + " (" + e2.getMessage()
						+ ")");
				return false;
			}

			if (elist.events.size() > 0)
			{
				Response tags = new Response(response);
				boolean copy = false;

				Enumeration<?> enumer = elist.events.elements();

				while (enumer.hasMoreElements())
				{
					ManagedObject mobj = (ManagedObject) enumer.nextElement();

					if (mobj instanceof CBusBaseNetwork)
					{
						copy = true;

						CBusBaseNetwork network = (CBusBaseNetwork) mobj;

						try
						{
							// The unitdelete flag reaches network synchronisation only; a unit is
							// synchronised through syncUnit together with its own network, and
							// that call takes no such flag.
							tagBase.syncNetwork(network, this, unitdelete,
									false);

							tags.setPendingReply(200, mobj.signature.getDisplayName());
						} catch (final TagUpdateException e)
						{
							tags.setPendingReply(
									408,
									mobj.signature.getDisplayName() + "("
											+ e.getMessage() + ")");
						}
					}
					else if (mobj instanceof CBusUnit)
					{
						copy = true;

						CBusUnit unit = (CBusUnit) mobj;
						CBusBaseNetwork network = unit.getNetwork();

						try
						{
							tagBase.syncUnit(network, unit, this);
							tags.setPendingReply(200, mobj.signature.getDisplayName());
						} catch (final TagUpdateException e)
						{
							tags.setPendingReply(
									408,
									mobj.signature.getDisplayName() + "("
											+ e.getMessage() + ")");
						}
					}
				}

				// If no resolved object was a network or a unit, a single 401 with empty text is
				// the only reply flushed.
				if (copy == false)
				{
					tags.setPendingReply(401, "");
				}

				tags.flushReply();
			}
			else
			{
				response.setPendingReply(401, addr);
			}
		}
		else
		{
			owner.sendBadRequest(response);
		}

		return false;
	}

	@Override
	public final void onDifference(TagProblem e)
	{
		// Differences found while syncing are only logged and are not added to the response.
		e.logDifference();
	}

}
