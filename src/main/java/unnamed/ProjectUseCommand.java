/*
 * Handles PROJECT USE and sets the session's current project in context.principal. With no
 * argument it reports the current project (123). "/NONE" clears it. "/DEFAULT" selects the active
 * project and replies 123 with its name. Any other name is uppercased and selected with OK. Before
 * switching, the chosen project's network manager is registered under "cbus".
 */
package unnamed;

import com.brinono.cgate.cmd.Response;
import com.brinono.cgate.project.ProjectException;
import com.brinono.cgate.sys.AccessContext;

import java.util.StringTokenizer;

/**
 * PROJECT USE command.
 */
public final class ProjectUseCommand extends ProjectCommand
{
	public ProjectUseCommand()
	{
		// Access level 2 is required to run this command.
		accessChecker = new AccessLevel( 2 );

		name = "Set the current project to be used by this command session";		
	}

	@Override
	protected boolean execute( AccessContext context, StringTokenizer args, Response response )
	{
		String name = null;

		// get target object name
		if ( ( args != null ) && args.hasMoreTokens() )
			name = (String)args.nextToken();

		if ( name == null )
		{
			// Return current project
			String projectname = context.getPrincipal();
			response.setPendingReply( 123,  "project=" + projectname );
			return false;
		}

		// Keywords match in any case; "/none" and "/NONE" behave the same.
		String uname = name.toUpperCase();
		
		if ( uname.equals( "/NONE" ) )
		{
			// Clears the principal without changing the "cbus" registration.
			name = "";
			context.principal = name;
			sendOk( response );
		}
		else if ( uname.equals( "/DEFAULT" ) )
		{
			name = ProjectRegistry.getActiveProjectName();
			try 
			{
				// Registration comes before the assignment, so a missing project replies 401 and
				// leaves the principal unchanged.
				ObjectRegistry.register( "cbus", ProjectRegistry.getProject( name ).networkManager );
			}
			catch ( ProjectException e )
			{
				response.setPendingReply( 401, e.getMessage() );
				return false;
			}

			context.principal = name;
			response.setPendingReply( 123, "project=" + name );
		}
		else
		{
			// The stored project name is uppercase, so "home" becomes "HOME".
			name = uname;
			try 
			{
				ObjectRegistry.register( "cbus", ProjectRegistry.getProject( name ).networkManager );
			}
			catch ( ProjectException e )
			{
				response.setPendingReply( 401, e.getMessage() );
				return false;
			}

			context.principal = name;
			sendOk( response );
		}

		return false;
	}
}
