/*
 * Archives a project through the current repository store. execute reads a project name and an
 * archive file name, checks that the project exists, and hands both to the store's notifyChange
 * with a ProjectCallback wrapping the response. Missing arguments give a 400 reply with no text.
 * An invalid project name or a ProjectException from the store gives a 408 reply, and success
 * sends OK.
 */
package unnamed;

import com.brinono.cgate.cmd.Response;
import com.brinono.cgate.project.ProjectException;
import com.brinono.cgate.sys.AccessContext;

import java.util.StringTokenizer;

/**
 * Copies the contents of a project into an archive file.
 */
public final class ProjectArchiveCommand
         extends ProjectCommand
{
   /**
    * Create the PROJECT ARCHIVE command.
    */
   public ProjectArchiveCommand()
   {
      super();

      name = "Save a project as an archive";

      setHelp(new String[] {
         "syntax: PROJECT ARCHIVE <project-name> <archive-file>",
         "Save a project from the project directory to the given",
         "archive file",
         "<project-name> is the name of the project to archive",
         "<archive-file> is the name of the file to archive to. If",
         " the filename ends in .zip or .gz, then the file will be",
         " archived using ZIP or GNU zip compression",
      });
   }

   // Inherited from Command.
   @Override
   protected final boolean execute(AccessContext context, StringTokenizer args,
                                   Response response)
   {
      // A null args is handled the same as an empty argument list, and both tokens are needed
      // before any lookup takes place.
      if ((args == null) || !args.hasMoreTokens())
      {
         response.setPendingReply(400, null);
         return false;
      }

      final String oldName = args.nextToken();

      if (!args.hasMoreTokens())
      {
         response.setPendingReply(400, null);
         return false;
      }

      final String newName = args.nextToken();

      final String oldProject;

      // validateExisting returns null for a rejected name; otherwise its returned value, not the
      // raw token, is passed to the store.
      if ((oldProject = ProjectNameValidator.validateExisting(oldName)) == null)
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
          // OK is sent only when notifyChange returns without throwing.
          store.notifyChange(oldProject, newName, new ProjectCallback(response));
         sendOk(response);
      }
      catch (ProjectException pe)
      {
         response.setPendingReply(408, "Archive failed: " + pe.getMessage());
      }

      return false;
   }
}
