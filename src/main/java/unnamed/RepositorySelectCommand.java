/*
 * Handles REPOSITORY SELECT. It refuses while any project is open, and needs one argument giving a
 * 1-based repository index. The argument is checked against the repository count, and the chosen
 * store becomes the manager's current repository. This lets a session switch stores only with no
 * projects open.
 */
package unnamed;

import com.brinono.cgate.cmd.Response;
import com.brinono.cgate.sys.AccessContext;

import java.util.StringTokenizer;

/**
 * REPOSITORY SELECT command.
 */
public final class RepositorySelectCommand extends RepositoryCommand
{
	public RepositorySelectCommand()
	{
		name = "Set the current project repository to be used by this command session";
	}

	@Override
	protected boolean execute( AccessContext context, StringTokenizer args, Response response )
	{
		// not if any projects are open
		if ( ProjectRegistry.getProjectNames().length > 0 )
		{
			// Any open project blocks the switch.
			response.setPendingReply( 400, "Cannot change repository while projects are open." );
			return false;
		}

		// get repo number
		String number = null;
		if ( ( args != null ) && args.hasMoreTokens() )
			number = (String)args.nextToken();

		if ( number == null )
		{
			// A missing index replies 400 with a null label.
			response.setPendingReply( 400, null );
			return false;
		}

		int max = RepositoryManager.getInstance().repositories.size();

		// get the number
		int n;
		try
		{
			// Must lie in 1..max; the helper sends the error reply itself and throws ArgException.
			n = requireIntegerInRange( number, response,  "index", 1, max );
		}
		catch ( ArgException e )
		{
			// reply sent
			return false;
		}

		// Converts to a 0-based index: with three repositories, "2" selects getRepository(1).
		RepositoryManager.getInstance().current = RepositoryManager.getInstance().getRepository( n - 1 );
		sendOk( response );
		
		return false;
	}
}
