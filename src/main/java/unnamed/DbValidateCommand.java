/*
 * Validates every object that a path matches against its Castor descriptors, giving one reply per
 * object: 233 with the element's XML name when it is valid, or 445 with the validation message and
 * location when it is not. A path that cannot be resolved gives 401, and so does a path that
 * matches nothing.
 */
package unnamed;

import com.brinono.cgate.cmd.Response;
import com.brinono.cgate.sys.AccessContext;
import com.brinono.cgate.tag.TagAddressException;

import java.util.StringTokenizer;
import java.util.Vector;

import org.exolab.castor.xml.ValidationException;
import org.exolab.castor.xml.Validator;
import org.exolab.castor.xml.XMLClassDescriptor;

/**
 * DBVALIDATE command.
 * <pre>
 * Format is: DBVALIDATE [path]
 * where [path] is a slash delimited path to an object.
 * Every object that the path matches will be validated.
 * 
 * </pre>
 */
public final class DbValidateCommand extends AbstractDbCommand
{

	public DbValidateCommand()
	{
		super();
		accessChecker = new AccessLevel(3);
		CommandRegistry.registerCommand("dbvalidate", this);
	}

	@Override
	public final boolean execute(final AccessContext context, final StringTokenizer command,
			final Response response)
	{
		String name = nextArgument(command);
		if (name == null)
		{
			sendBadRequest(response);
			return false;
		}

		CGateTagDatabase tagBase = TagDatabaseRegistry.resolveDatabase(
				context.getPrincipal(), name);

		if (tagBase == null)
		{
			replyNoTagDatabase(response);
			return false;
		}

		Vector<Object> objVector = new Vector<Object>();
		Vector<XMLClassDescriptor> descVector = new Vector<XMLClassDescriptor>();

		try
		{
			tagBase.collectObjects(name, objVector, descVector);
		} catch (final TagAddressException e)
		{
			response.setPendingReply(401, e.getMessage());
			return false;
		}

		if (objVector.size() <= 0)
		{
			response.setPendingReply(401, "No match");
			return false;
		}

		Validator validator = new Validator();

		for (int v = 0; v < objVector.size(); v++)
		{
			Object obj = objVector.get(v);
			// descVector is indexed in step with objVector, so collectObjects must fill both lists
			// in the same order.
			XMLClassDescriptor desc = descVector.get(v);

			// A null object or descriptor stops the loop with 401; objects after it are not
			// validated, while the replies for earlier objects are already set.
			if (desc == null || obj == null)
			{
				response.setPendingReply(401, "Not available");
				return false;
			}

			try
			{
				validator.validate(obj);

				response.setPendingReply(233,
						desc.getXMLName() + ": Valid");
			} catch (final ValidationException e)
			{
				response.setPendingReply(445,
						desc.getXMLName() + ": Invalid: " + e.getMessage()
								+ " at: " + e.getLocation());
			}
		}

		return false;
	}

}
