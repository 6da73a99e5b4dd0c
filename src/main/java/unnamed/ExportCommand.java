/*
 * Handles CGL EXPORT: it parses a project name and optional network and application lists,
 * resolves the project, then writes the serialized CGL between a 343 begin reply and a 344 end
 * reply that carries the exported object count. Argument errors end the command early, and export
 * or write failures produce a 408 reply.
 */
package unnamed;

import com.brinono.cgate.cgl.CglException;
import com.brinono.cgate.cmd.Command.ArgException;
import com.brinono.cgate.cmd.Response;
import com.brinono.cgate.project.Project;
import com.brinono.cgate.sys.AccessContext;

import java.io.IOException;
import java.util.StringTokenizer;
import java.util.Vector;

/**
 * EXPORT
 */
public final class ExportCommand extends ProjectCommand {
	/**
	 * Constructor
	 */
	public ExportCommand() {
		this.name = "Export a project to CGL format";
		this.setHelp(new String[] {
				"syntax: CGL EXPORT <project-name> [ network_list [application_list] ]",
				this.name,
				" <project-name> is the name of the project to export" });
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
		Project project;
		Vector<Integer> networks_to_export;
		Vector<Integer> applications_to_export;

		try {
			String projName = this.nextArgument(tokens);
			project = this.resolveProject(projName, response, "<project>", context);

			// A missing list or "*" is passed on to the export filter as null; otherwise the list
			// is parsed with bounds 0 and 255.
			String network_list = this.nextArgument(tokens);
			if(network_list == null || network_list.equals("*"))
				networks_to_export = null;
			else
				networks_to_export = this.parseByteList(network_list, response, "<network list>", 0, 255);

			// Arguments are positional, so filtering by applications alone needs "*" in the
			// network position.
			String application_list = this.nextArgument(tokens);
			if(application_list == null || application_list.equals("*"))
				applications_to_export = null;
			else
				applications_to_export = this.parseByteList(application_list, response, "<application list>", 0, 255);

			this.checkNoExtraTokens(tokens, response);
		} catch (ArgException ex) {
			return false;
		}

		if (project == null) {
			response.setPendingReply(400, "No project specified");
			return false;
		}
		
		
		try 
		{
			//start export
			String cgl = CglSerializer.exportCgl(project.name3, networks_to_export, applications_to_export);
			response.setPendingReply(343, "Begin CGL snippet");
			// The CGL text goes into the response buffer and is flushed between the begin and end
			// replies.
			response.getBufferWriter().write(cgl);
			response.flushBuffer();
			//end export
			response.setPendingReply(344, "End CGL snippet [numberOfExportedObjects:" +  CglSerializer.getLastExportCount() + "]");

		} catch (IOException e) {
			response.setPendingReply(408, "CGL export failed: " + e.getMessage());
		} catch (final CglException e) {
			response.setPendingReply(408, "CGL export failed: " + e.getMessage());
		}
		return false;
	}
}
