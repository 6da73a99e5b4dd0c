/*
 * Creates a blank project. The first token must pass ProjectNameValidator.validateNew, and the
 * name it returns is handed to ProjectRegistry.createProject. Missing arguments give a 400 reply.
 * A rejected name or a ProjectException gives a 408 reply prefixed "Project creation failed: ",
 * and success sends OK.
 */
package unnamed;

import com.brinono.cgate.cmd.Response;
import com.brinono.cgate.project.ProjectException;
import com.brinono.cgate.sys.AccessContext;

import java.util.StringTokenizer;

public final class ProjectNewCommand
    extends ProjectCommand
{

    public ProjectNewCommand()
    {
        super();

        name = "Create a new blank project";

        setHelp(new String[] {
            "syntax: PROJECT NEW <project-name>",
            "Create a new project", 
            "<project-name> is the name of the new project"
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
        // Only the first token is used; extra tokens are ignored.
        String newName = args.nextToken();
        String newProject = null;
        String k;
        // A null result means the name was rejected, and nothing is created.
        if((k = ProjectNameValidator.validateNew(newName)) == null)
        {
            response.setPendingReply(408, "Project creation failed: Invalid new project name");
            return false;
        }
        newProject = k;
        try
        {
            ProjectRegistry.createProject(newProject);
            sendOk(response);
        }
        catch(ProjectException pe)
        {
            response.setPendingReply(408, "Project creation failed: " + pe.getMessage());
        }
        return false;
    }
}
