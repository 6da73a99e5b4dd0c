/*
 * Registers the dbupdate command at access level 4 and hands each call to a new UpdateTask, which
 * parses the address and synchronises the matching networks or units.
 */
package unnamed;

import com.brinono.cgate.cmd.Response;
import com.brinono.cgate.sys.AccessContext;

import java.util.StringTokenizer;

/**
 * DBUPDATE command.
 * 
 */
public final class DbUpdateCommand extends AbstractDbCommand
{
	public DbUpdateCommand()
	{
		super();
		accessChecker = new AccessLevel(4);
		CommandRegistry.registerCommand("dbupdate", this);
	}

	@Override
	public final boolean execute(AccessContext context, StringTokenizer command,
			Response response)
	{
		UpdateTask tags2 = new UpdateTask(this);
		return tags2.execute(context, command, response);
	}

}
