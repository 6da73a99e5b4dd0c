/*
 * Stands in for a Command by holding only its class name and creating the real Command through
 * reflection on first use. The three entry points, execute, showHelp and logCommand, each call
 * loadDelegate first. When loading fails they leave a 408 reply on the response and skip the
 * delegate call.
 */
package unnamed;

import com.brinono.cgate.cmd.Command;
import com.brinono.cgate.cmd.Response;
import com.brinono.cgate.sys.AccessContext;
import com.brinono.cgate.sys.ObjectSignature;

import java.util.StringTokenizer;

/**
 * This is a helper class designed to delay class loading as long as
 * possible, but no longer.
 */

final class LazyCommand extends Command
{
	private Command delegate;
	private String className = null;
	public LazyCommand (String commandLoaderClassName)
	{
		className = commandLoaderClassName;
	}
	@Override
	protected final boolean execute (AccessContext ctx, StringTokenizer arguments, Response rc)
	{
		boolean success;
		
		if (success = loadDelegate (rc))
		{
			return delegate.run (ctx, arguments, rc);
		}
		
		return false;
	}
	
	private boolean loadDelegate (Response rc)
	{

		// A created delegate is kept and reused, but a failed load leaves it null, so the next
		// call tries again.
		if (delegate == null)
		{
			Class clazz;
			
			if (className == null)
			{
				rc.setPendingReply(408, "Unable to load null command class");

				return false;
			}
			
			try
			{
				clazz = Class.forName (className);
			}
			catch (ClassNotFoundException ex)
			{
				rc.setPendingReply(408, "Unable to load class " + className + " " +
						ex.getMessage());
				return false;
			}
			try
			{
				// The class needs an accessible no-argument constructor and must be a Command; any
				// failure here, including a failed cast, becomes a 408 reply.
				delegate = (Command) clazz.newInstance();
			}
			catch (Exception ex2)
			{
				rc.setPendingReply(408, "Unable to run class " + className + " " +
						ex2.getMessage());
				return false;
			}
		}
		return true;
	}
	
	@Override
	public final void showHelp (AccessContext ctx, StringTokenizer arguments, Response rc)
	{
		if (loadDelegate(rc))
		{
			delegate.showHelp (ctx, arguments, rc);
		}
		return;
	}
	@Override
	public final void logCommand (ObjectSignature logId, String commandLine, Response rc)
	{
		if (loadDelegate(rc))
		{
			delegate.logCommand (logId, commandLine, rc);
		}
		return;
	}
}
