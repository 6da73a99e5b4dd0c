/*
 * Handles CGL IMPORT: it requires the named project to be loaded, resolves it, takes the CGL text
 * from the response's output buffer and imports it. Each log line of the import result is sent
 * with reply code 380; success adds an OK reply, while a transaction failure gives 408 and other
 * CGL errors give 400.
 */
package unnamed;

import com.brinono.cgate.cgl.CglException;
import com.brinono.cgate.cgl.CglImportException;
import com.brinono.cgate.cgl.CglTransactionException;
import com.brinono.cgate.cmd.Command.ArgException;
import com.brinono.cgate.cmd.Response;
import com.brinono.cgate.project.Project;
import com.brinono.cgate.project.ProjectException;
import com.brinono.cgate.sys.AccessContext;

import java.util.StringTokenizer;

/**
 * IMPORT
 */
public final class ImportCommand extends ProjectCommand {
	/**
	 * Constructor
	 */
	public ImportCommand() {
		this.name = "Import to a project from CGL";
		this.setHelp(new String[] {
				"syntax: CGL IMPORT <project-name> << <end-tag>>",
				this.name,
				" <project-name> is the name of the project to export",
				" <end-tag> is the indicator to end the stream" });
	}

	/**
	 * @see com.brinono.cgate.cmd.Command#execute(com.brinono.cgate.sys.AccessContext,
	 *      java.util.StringTokenizer,
	 *      com.brinono.cgate.cmd.Response)
	 */
	@Override
	protected final boolean execute(
		AccessContext context,
		StringTokenizer tokens,
		Response response) {
		// Extract parameters.
		String projName = this.nextArgument(tokens);
		// The registry is checked first, so an unloaded project is rejected with 401 before
		// resolveProject is tried.
		try 
		{
			Project p = ProjectRegistry.getProject(projName);
			if (p == null) {
				response.setPendingReply(401, "Project must be loaded.");
				return false;
			}
		} catch (ProjectException e1) {
			response.setPendingReply(401, e1.getMessage());
			return false;
		}
		
		Project project;
		try 
		{
			project = this.resolveProject(projName, response, "<project>", context);
		} catch (ArgException e) {
			return false;
		}
		
		if (project == null) {
			response.setPendingReply(400, "No project specified");
			return false;
		}
		
		// The streamed CGL body is expected in outputBuffer; null means no data arrived.
		StringBuffer payload = response.outputBuffer;
		
		if(payload == null) 
		{
			response.setPendingReply(400, "No CGL data supplied");
			return false;
		}
		
		try 
		{
			ImportResult result =  CglSerializer.importCgl(project.name3,payload);
			for (final String logEntry : result.log) 
			{
				response.setPendingReply(380, logEntry);      
			}
			sendOk(response);
		} catch (final CglImportException e) {
			// An import exception still carries a result whose log lines are sent, but no OK or
			// error reply follows them.
			final ImportResult result = e.result;
			for (final String logEntry : result.log) 
			{
				response.setPendingReply(380, logEntry);      
			}
			
		} catch (final CglTransactionException e) {

			response.setPendingReply(408, "CGL import failed: " + e.getMessage());
			
		} catch (final CglException e) 	{
			
			// Reached by any CglException not caught by the catches above, and reported as a
			// validation failure with 400.
			response.setPendingReply(400, "CGL validation failed: " + e.getMessage());
		}	
			
		return false;
	}
	

}
