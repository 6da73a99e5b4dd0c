/*
 * Handles PROJECT STOP. It takes an optional project name, and falls back to the session's
 * principal when none is given. It then stops that project through ProjectRegistry and replies OK,
 * or replies 408 with the error.
 */
package unnamed;

import com.brinono.cgate.cmd.Response;
import com.brinono.cgate.project.ProjectException;
import com.brinono.cgate.sys.AccessContext;

import java.util.StringTokenizer;

/**
 * PROJECT STOP command.
 */
public final class ProjectStopCommand extends ProjectCommand
{
	public ProjectStopCommand()
	{
		name = "Stop a project";
		setHelp( new String[] {
			"syntax: PROJECT STOP [ <project-name> ]",
			"Stop a project on the server.",
			" <project-name> (optional) is the name of the project to stop" } );
	}

	@Override
	protected boolean execute( AccessContext context, StringTokenizer args, Response response )
	{
		String name = null;

		// get target object name
		if ( ( args != null ) && args.hasMoreTokens() )
			name = (String)args.nextToken();

		// Names starting with "@" or "//@" are treated as absent, so "@x" stops the session's
		// current project.
		if ( ( name == null ) || ( name.startsWith( "@" ) ) || ( name.startsWith( "//@" ) ) )
			name = context.getPrincipal();
			
		try
		{
			ProjectRegistry.stopProject( name );
			sendOk( response );
		}
		catch( ProjectException e )
		{
			// Failure is only queued as a pending reply.
			response.setPendingReply( 408, "Project stop failed: "+e.getMessage() );
		}

		// Returns false on both success and failure.
		return false;
	}
}
