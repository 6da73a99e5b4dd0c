/*
 * Handles PROJECT SAVE by passing a project name to ProjectRegistry.unloadProject. It sends OK on
 * success, or a 408 reply prefixed "Project save failed: " on a ProjectException.
 */
package unnamed;

import com.brinono.cgate.cmd.Response;
import com.brinono.cgate.project.ProjectException;
import com.brinono.cgate.sys.AccessContext;

import java.util.ArrayList;
import java.util.StringTokenizer;

public final class ProjectSaveCommand
    extends ProjectCommand
{

    public ProjectSaveCommand()
    {
        super();
        name = "Save a project to disk";
        setHelp(new String[] {
            "syntax: PROJECT SAVE [ <project-name> [ <file-name> ] ]", "Saves to disk the current or a specified project ",
            "(a project from the projects directory or from another file)",
            " <project-name> (optional) is the name of the project to save", " <file-name> (optional) is the filename to save to"
        });
    }

    @Override
    protected final boolean execute(AccessContext context, StringTokenizer args, Response response)
    {
        String projectName = null;
        String fileName = null;
        if(args != null && args.hasMoreTokens())
        {
            // Options are taken by position with no flag filtering: the first becomes the project
            // name and the second the file name.
            ArrayList opts = splitArguments(args);
            if(opts.size() > 0)
                projectName = (String)opts.get(0);
            if(opts.size() > 1)
                fileName = (String)opts.get(1);
        }
        // A missing name, or one starting with "@" or "//@", is replaced by the session principal.
        // For "@home" the principal's project is used.
        if(projectName == null || projectName.startsWith("@") || projectName.startsWith("//@"))
            projectName = context.getPrincipal();
        try
        {
            ProjectRegistry.unloadProject(projectName);
            sendOk(response);
        }
        catch(ProjectException pe)
        {
            response.setPendingReply(408, "Project save failed: " + pe.getMessage());
        }
        return false;
    }
}
