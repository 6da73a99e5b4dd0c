/*
 * Handles REPOSITORY LIST. It takes no arguments and rejects any with 400. For each repository it
 * queues a 123 line with a 1-based index, type, path and whether it is the current one. With none
 * it reports 124.
 */
package unnamed;

import com.brinono.cgate.cmd.Response;
import com.brinono.cgate.sys.AccessContext;

import java.util.ArrayList;
import java.util.StringTokenizer;

/**
 * REPOSITORY LIST command.
 */
public final class RepositoryListCommand extends RepositoryCommand
{
	public RepositoryListCommand()
	{
		name = "Return a list of project repositories on the C-Gate Server";
	}

	@Override
	protected boolean execute( AccessContext context, StringTokenizer args, Response response )
	{
		ArrayList<ProjectStore> repositories = null;
		ProjectStore r = null;

		// return if any arguments
		if ( ( args != null ) && args.hasMoreTokens() )
		{
			// A null label is passed with code 400.
			response.setPendingReply( 400, null );
			return false;
		}

		// report if no repositories
		repositories = RepositoryManager.getInstance().repositories;
		if ( ( repositories == null ) || ( repositories.size() == 0 ) )
			response.setPendingReply( 124, "no repositories found" );
		
		// list them
		for ( int i = 0; i < repositories.size(); i++ )
		{
			r = (ProjectStore)repositories.get( i );
			// Index is i + 1, so the second entry shows "index=2"; "current" compares by reference
			// with the manager's current store.
			response.setPendingReply(
				123,
				"index=" + ( i + 1 ) +
				" type=" + r.getType() +
				" path=" + r.getPath()+
				" current=" +
				( ( r == RepositoryManager.getInstance().current ) ? "yes" : "no" ) );
		}

		return false;
	}
}
