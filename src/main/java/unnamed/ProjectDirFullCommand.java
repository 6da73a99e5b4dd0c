/*
 * Lists project names from the current repository store like PROJECT DIR, but each 123 reply
 * quotes the name and repeats it as the description.
 */
package unnamed;

import com.brinono.cgate.cmd.Response;
import com.brinono.cgate.sys.AccessContext;

import java.util.ArrayList;
import java.util.StringTokenizer;

public final class ProjectDirFullCommand
    extends ProjectCommand
{

    public ProjectDirFullCommand()
    {
        super();
        // Level 5 replaces the level 4 checker set by ProjectCommand.
        accessChecker = new AccessLevel(5);
        name = "Return a list of available projects on the C-Gate Server";
        setHelp(new String[] {
            "syntax: PROJECT DIRFULL [ <path> ]", "List available projects in default project directory, or at <path>",
            "<path> (optional) is the path name to the directory to search for projects"
        });
    }

    // Inherited from Command.
    @Override
    protected final boolean execute(AccessContext context, StringTokenizer args, Response response)
    {
        
    	ArrayList<String> projects;
    	// Any exception while fetching the names becomes a 408 reply with the exception's message,
    	// and null or empty results stop before the loop.
    	try {
    		RepositoryManager manager = RepositoryManager.getInstance();
    		ProjectStore store = manager.current;
            projects = store.getProjectNames();
        }
        catch(Exception e)
        {
            response.setPendingReply(408, e.getMessage());
            return false;
        }
         
        if(projects == null)
        {
            response.setPendingReply(408, "Not a directory");
            return false;
        }
        if(projects.size() == 0)
        {
            response.setPendingReply(124, "no projects found");
            return false;
        }
        // For a project named Home the reply text is: project="Home" desc="Home".
        for(int i = 0; i < projects.size(); i++)
            response.setPendingReply(123, "project=\"" + (String)projects.get(i) + "\"" + " desc=\"" + (String)projects.get(i) + "\"");

        return false;
    }
}
