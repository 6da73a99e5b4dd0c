/*
 * Deletes a project through the current repository store. execute validates the first token as an
 * existing project name and passes the validated name to the store's hasSubscription with a
 * ProjectCallback wrapping the response. A true result sends OK, false gives a 408 "Unable to
 * delete file" reply, and a ProjectException gives a 408 reply with its message.
 */
package unnamed;

import com.brinono.cgate.cmd.Response;
import com.brinono.cgate.project.ProjectException;
import com.brinono.cgate.sys.AccessContext;

import java.util.StringTokenizer;

public final class ProjectDeleteCommand
    extends ProjectCommand
{

    public ProjectDeleteCommand()
    {
        super();
        name = "Delete a project";
        setHelp(new String[] {
            "syntax: PROJECT DELETE <project-name>", "Delete a project from the projects directory",
            "<project-name> is the name of the project to be deleted."
        });
    }

    @Override
    protected final boolean execute(AccessContext context, StringTokenizer args, Response response)
    {
        if(args == null || !args.hasMoreTokens())
        {
            response.setPendingReply(400, null);
            return false;
        }
        // Only the first token is read; any further tokens are ignored.
        String project = args.nextToken();
        String proj = null;
        String k;
        // A null result rejects the name without touching the store.
        if((k = ProjectNameValidator.validateExisting(project)) != null)
        {
        	proj = k;
            
            try
            {
                RepositoryManager manager = RepositoryManager.getInstance();

                ProjectStore store = manager.current;
                
                if (store.hasSubscription(proj, new ProjectCallback(response))){
                	sendOk(response);
                }else{
                	response.setPendingReply(408, "Unable to delete file");
                }
            }
            catch(ProjectException rfe)
            {
                response.setPendingReply(408, "Error deleting file:" + rfe.getMessage());
            }
            return false;
        } else
        {
            response.setPendingReply(408, "Invalid project name");
            return false;
        }
    }
}
