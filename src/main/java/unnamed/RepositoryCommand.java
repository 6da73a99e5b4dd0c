/*
 * Base for repository commands; every subclass requires access level 2.
 */
package unnamed;

import com.brinono.cgate.cmd.Command;

public class RepositoryCommand extends Command
{	
	public RepositoryCommand()
	{
		accessChecker = new AccessLevel( 2 );
	}
}
