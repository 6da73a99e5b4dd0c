/*
 * Renames a project that is not loaded. execute reads the current and new names from the first two
 * tokens and validates them as an existing and a new name. It refuses if ProjectRegistry already
 * holds the project, then asks the current repository store's unsubscribe to do the rename,
 * passing a ProjectCallback that wraps the response. The boolean result chooses between OK and a
 * 408 failure reply.
 */
package unnamed;

import com.brinono.cgate.cmd.Response;
import com.brinono.cgate.project.Project;
import com.brinono.cgate.project.ProjectException;
import com.brinono.cgate.project.ProjectNameInvalidException;
import com.brinono.cgate.project.ProjectNotLoadedException;
import com.brinono.cgate.sys.AccessContext;

import java.util.StringTokenizer;

public final class ProjectRenameCommand
    extends ProjectCommand
{

    public ProjectRenameCommand()
    {
        super();

        name = "Rename a project";

        setHelp(new String[] {
            "syntax: PROJECT RENAME <project-name> <new-project-name>",
            "Rename a project in the projects directory",
            "<project-name> is the name of the project to rename",
            "<new-project-name> is the new name of the project"
        });
    }

    // Inherited from Command.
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
        
        // Both names are validated before either is checked, so if both are bad only the old name
        // is reported.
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
            Project proj;
            // A non-null project from the registry means it is loaded, and renaming is refused. A
            // ProjectNotLoadedException is caught and ignored, so an unloaded project falls
            // through to the rename, while any other ProjectException ends with a 408 reply.
            if((proj = ProjectRegistry.getProject(oldProject)) != null)
            {
                response.setPendingReply(408, "Cannot rename a loaded project.");
                return false;
            }
        }
        catch(ProjectNotLoadedException pnle) { }
        catch(ProjectException e)
        {
            response.setPendingReply(408, e.getMessage());
            return false;
        }
        try
        {
        	RepositoryManager manager = RepositoryManager.getInstance();

            ProjectStore store = manager.current;
            boolean success = store.unsubscribe(oldProject, newProject, new ProjectCallback(response));
        	
            if(success)
                sendOk(response);
            else
                response.setPendingReply(408, "Failed to rename project");
        }
        catch(ProjectNameInvalidException pnne)
        {
            // ProjectNameInvalidException is handled ahead of the general ProjectException
            // handler, so it gets 401 "Project not found" instead of a 408.
            response.setPendingReply(401, "Project not found");
        }
        catch(ProjectException rfe)
        {
            response.setPendingReply(408, "Error renaming file:" + rfe.getMessage());
        }
        return false;
    }
}
