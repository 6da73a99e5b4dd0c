/*
 * Loads a project through ProjectRegistry. execute splits the arguments into options, collects the
 * /force and /strict flags from anywhere in the list, and takes the first non-flag option as the
 * project name. When no name is usable it falls back to the session principal. A ProjectException
 * from loading gives a 408 reply with its message; otherwise OK is sent.
 */
package unnamed;

import com.brinono.cgate.cmd.Response;
import com.brinono.cgate.project.ProjectException;
import com.brinono.cgate.sys.AccessContext;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.StringTokenizer;

public final class ProjectLoadCommand
    extends ProjectCommand
{

    public ProjectLoadCommand()
    {
        super();
        name = "Load a project from disk";
        setHelp(new String[] {
            "syntax: PROJECT LOAD [ <project-name> [ <file-name> ] ]", "Loads a project from the projects directory or from another file",
            " <project-name> (optional) is the name of the project to load", " <file-name>  (optional) is the filename to load from"
        });
    }

    // Inherited from Command.
    @Override
    protected final boolean execute(AccessContext context, StringTokenizer args, Response response)
    {
        String projectName = null;
        String fileName = null;
        boolean force = false;
        boolean strict = false;
        if(args != null && args.hasMoreTokens())
        {
            ArrayList opts = splitArguments(args);
            String arg;
            // The strict check sits in the loop's update clause, so it runs after the body for
            // each option. Every option is still tested for both flags, ignoring case.
            for(Iterator it = opts.iterator(); it.hasNext(); strict = strict ? ((boolean) (strict)) : arg.equalsIgnoreCase("/strict"))
            {
                arg = (String)it.next();
                force = force ? ((boolean) (force)) : arg.equalsIgnoreCase("/force");
            }

            if(opts.size() > 0 && !((String)opts.get(0)).equalsIgnoreCase("/force") && !((String)opts.get(0)).equalsIgnoreCase("/strict"))
                projectName = (String)opts.get(0);
            if(opts.size() > 1 && !((String)opts.get(1)).equalsIgnoreCase("/force") && !((String)opts.get(1)).equalsIgnoreCase("/strict"))
                fileName = (String)opts.get(1);
        }
        // A missing name, or one starting with "@" or "//@", is replaced by the principal. For
        // "/strict" alone the name stays null, so the principal's project is loaded with strict
        // set.
        if(projectName == null || projectName.startsWith("@") || projectName.startsWith("//@"))
            projectName = context.getPrincipal();
        try
        {
            ProjectRegistry.loadProject(projectName, context, force, strict);
            sendOk(response);
        }
        catch(ProjectException pe)
        {
            response.setPendingReply(408, "Project load failed: " + pe.getMessage());
        }
        return false;
    }
}
