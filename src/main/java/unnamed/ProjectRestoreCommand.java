/*
 * Restores a project from an archive through the current repository store. execute reads a project
 * name and an archive file name, requires the project name to pass validateNew, and passes both to
 * the store's notifyDelete with a ProjectCallback wrapping the response. Missing arguments give a
 * 400 reply. A rejected name or a ProjectException gives a 408 reply, and success sends OK.
 */
package unnamed;

import com.brinono.cgate.cmd.Response;
import com.brinono.cgate.project.ProjectException;
import com.brinono.cgate.sys.AccessContext;

import java.util.StringTokenizer;

public final class ProjectRestoreCommand
         extends ProjectCommand
{
   /**
    * Create the PROJECT RESTORE command.
    */
   public ProjectRestoreCommand()
   {
      super();

      name = "Restore a project from an archive";

      setHelp(new String[] {
         "syntax: PROJECT RESTORE <project-name> <archive-file>",
         "Restore a project from given archive file to the given",
         "project name in the project directory",
         "<project-name> is the name of the project to restore to",
         "<archive-file> is the name of the file to retrieve the project",
         "from.  If the filename ends in .zip or .gz, then the file will be",
         " archived using ZIP or GNU zip compression",
      });
   }

   // Inherited from Command.
   @Override
   protected final boolean execute(AccessContext context, StringTokenizer args,
                                   Response response)
   {
      if ((args == null) || !args.hasMoreTokens())
      {
         response.setPendingReply(400, null);
         return false;
      }

      // oldName receives the first token, the project name to restore to; newName later receives
      // the second token, the archive file name.
      final String oldName = args.nextToken();

      if (!args.hasMoreTokens())
      {
         response.setPendingReply(400, null);
         return false;
      }

      final String newName = args.nextToken();

      final String newProject;

      // The name is checked with validateNew, so the target must be acceptable as a new project
      // name; a null result stops with 408.
      if ((newProject = ProjectNameValidator.validateNew(oldName)) == null)
      {
         response.setPendingReply(408, "Invalid project name");
         return false;
      }

      if (newName == null)
      {
         response.setPendingReply(408, "Invalid archive name");
         return false;
      }

      try
      {
          RepositoryManager manager = RepositoryManager.getInstance();

          ProjectStore store = manager.current;
          store.notifyDelete(newProject, newName, new ProjectCallback(response));
         sendOk(response);
      }
      catch (ProjectException pe)
      {
         // Store failures here use the "Archive failed: " prefix.
         response.setPendingReply(408, "Archive failed: " + pe.getMessage());
      }

      return false;
   }
}
