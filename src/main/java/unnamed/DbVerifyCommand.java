/*
 * Registers the dbverify command at access level 4. Each call ignores any further tokens and lets
 * a new VerifyTask check the whole project database and report its differences.
 */
package unnamed;

import com.brinono.cgate.cmd.Response;
import com.brinono.cgate.sys.AccessContext;

import java.util.StringTokenizer;

/**
 * DBVERIFY command.
 * 
 */
public final class DbVerifyCommand extends AbstractDbCommand
{
	public DbVerifyCommand()
	{
		super();
		accessChecker = new AccessLevel(4);
		CommandRegistry.registerCommand("dbverify", this);
	}

	private Response response;
	
	@Override
	public final boolean execute(AccessContext context, StringTokenizer command,
			Response response)
	{
		VerifyTask target = new VerifyTask(this);
		return target.verify(context, response);
	}
	
}
