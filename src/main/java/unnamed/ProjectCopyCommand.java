/*
 * Copies a project within the current repository store. execute takes the source and copy names
 * from the first two tokens, validates the source as an existing project and the copy as a new
 * one, then passes both to the store's subscribe with a ProjectCallback wrapping the response.
 * Missing tokens give a 400 reply. Invalid names and store failures give 408 replies, and success
 * sends OK.
 */
package unnamed;

import com.brinono.cgate.cmd.Response;
import com.brinono.cgate.project.ProjectException;
import com.brinono.cgate.sys.AccessContext;

import java.util.StringTokenizer;

public final class ProjectCopyCommand
    extends ProjectCommand
{

    public ProjectCopyCommand()
    {
        super();

        name = "Copy a project to a new project";

        setHelp(new String[] {
            "syntax: PROJECT COPY <project-name> <project-copy-name>",
            "Copy a project in the projects directory",
            "<project-name> is the name of the project to copy",
            "<project-copy-name> is the name of the copied project"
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
        String oldName = args.nextToken();
        if(!args.hasMoreTokens())
        {
            response.setPendingReply(400, null);
            return false;
        }
        String newName = args.nextToken();
        
        // Both names are validated before either is checked, so when both are invalid the reply
        // reports only the old name.
        String oldProject = ProjectNameValidator.validateExisting(oldName);
        String newProject = ProjectNameValidator.validateNew(newName);
        if(oldProject == null)
        {
            response.setPendingReply(408, "Invalid old project name");
            return false;
        }
        if(newProject == null)
        {
            response.setPendingReply(408, "Invalid new project name");
            return false;
        }
        try
        {
        	RepositoryManager manager = RepositoryManager.getInstance();

            ProjectStore store = manager.current;
        	// OK is sent only when subscribe returns without throwing a ProjectException.
        	store.subscribe(oldProject, newProject , new ProjectCallback(response));
            sendOk(response);
        }
        catch(ProjectException pe)
        {
            response.setPendingReply(408, "Copy failed: " + pe.getMessage());
            return false;
        }
        return false;
    }
}
