/*
 * Handles the APIVER command: it reads an optional first token and, for each version the registry
 * returns, queues one reply line with code 138, formatted briefly or in full.
 */
package unnamed;

import com.brinono.cgate.cmd.Command;
import com.brinono.cgate.cmd.Response;
import com.brinono.cgate.sys.AccessContext;

import java.util.Iterator;
import java.util.StringTokenizer;

public final class ApiVersionCommand extends Command
{
	public ApiVersionCommand()
	{
		this.accessChecker = new AccessLevel(2);

		this.setHelp(new String[] 
		{
			"Syntax:  APIVER [details]",
			"Return the API Version for the C-Gate server.",
			" adding \"details\" gives last API chaned details"
		});
	}	
	
	@Override
	protected final boolean execute(final AccessContext context, final StringTokenizer tokens, final Response response) 
	{
		boolean details = false;
		if (tokens.hasMoreTokens()) 
		{
			// Only the first token is checked, case-insensitively; any other word, such as "full",
			// leaves details false, and later tokens are ignored.
			details = tokens.nextToken().equalsIgnoreCase("details");
		}
	
		Iterator<ApiVersion> versions = ApiVersionRegistry.getVersions();
		while (versions.hasNext()) 
		{
			final ApiVersion v = versions.next();
			response.setPendingReply(138, v.format(details));
		}
	
		return false;
	}
}
