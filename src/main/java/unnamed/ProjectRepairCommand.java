/*
 * Repairs a project file in place for file-backed repositories. execute checks that the current
 * store is a FileProjectStore, validates the project name, and resolves the project's file. The
 * file is copied to a repair file, which is normalized and run through two XSLT stylesheets. Only
 * if both succeed is the original moved to a ".old" backup and replaced by the repaired copy.
 * Failures surface as a 408 "Repair failed: " reply, and success sends OK.
 */
package unnamed;

import com.brinono.cgate.cmd.Response;
import com.brinono.cgate.project.ProjectException;
import com.brinono.cgate.sys.AccessContext;
import com.brinono.cgate.transform.TransformException;

import java.io.File;
import java.io.IOException;
import java.util.StringTokenizer;

public final class ProjectRepairCommand
    extends ProjectCommand
{

    public ProjectRepairCommand()
    {
        super();

        name = "Repair a project";

        setHelp(new String[] {
            "syntax: PROJECT REPAIR <project-name>",
            "Attempt to repair corrupt project files that cannot be loaded.",
            "<project-name> is the name of the project to repair"
        });
    }

    // Inherited from Command.
    @Override
    protected final boolean execute(AccessContext context, StringTokenizer args, Response response)
    {
    	{
            // The store check runs before the arguments are read, so on any other store even a
            // call with no arguments gets this 408 reply rather than 400.
            RepositoryManager manager = RepositoryManager.getInstance();

            ProjectStore store = manager.current;
            if (!(store instanceof FileProjectStore)){	
            	response.setPendingReply(408, "The current repository does not support this command.");
            	return false;
            }
        }
    	
        if(args == null || !args.hasMoreTokens())
        {
            response.setPendingReply(400, null);
            return false;
        }
        String fileName = args.nextToken();
        String fn = null;
        String k;
        if((k = ProjectNameValidator.validateExisting(fileName)) == null)
        {
            response.setPendingReply(408, "Invalid project name");
            return false;
        }
        fn = k;
        try
        {
            Response _response = response; String project = fn;
            File projectFile;
            try
            {
            	// An IOException or a null file becomes a TransformException, which the outer
            	// handler turns into the same kind of 408 reply.
            	projectFile = ProjectFileTools.resolveProjectFile(project);
            }
            catch(IOException ioe)
            {
                throw new TransformException(ioe.getMessage());
            }
            if(projectFile == null)
            {
                throw new TransformException("missing Project File parameter");
            }
            File repairFile;
            int failed2;
            try
            {
            	// All changes happen on this copy; the original file is untouched until both
            	// stylesheets have succeeded.
            	repairFile = ProjectFileTools.tempFileFor(projectFile, "xml.repair");
            	ProjectFileTools.copyFile(projectFile, repairFile);
            }
            catch(Exception e)
            {
                throw new ProjectException("failed to create repair file: " + e.getMessage());
            }
            try
            {
            	ProjectFileTools.normalizeXml(repairFile);
            	// 1 while every repair step has succeeded, 0 once one has failed
            	failed2 = 1;
                // Each stylesheet has its own try, so the duplicate-group pass still runs after
                // the first pass fails, and each failure sends its own 120 reply.
                try
                {
                	ProjectFileTools.applyRepairStylesheet(repairFile, "transform/repair.xslt", _response);
                }
                catch(Exception e)
                {
                    _response.setPendingReply(120, "Repair project data failed: " + e.getMessage());
                    failed2 = 0;
                }
                try
                {
                	ProjectFileTools.applyRepairStylesheet(repairFile, "transform/tidyduplicategroups.xslt", _response);
                }
                catch(Exception e)
                {
                    _response.setPendingReply(120, "Repair duplicate groups failed: " + e.getMessage());
                    failed2 = 0;
                }
                // This exception is caught by the enclosing handler and wrapped again, so the
                // final reply reads "Repair failed: failed to repair project file: at least one
                // repair step failed."
                if(failed2 == 0)
                    throw new ProjectException("at least one repair step failed.");
                try
                {
                    // The backup path is the file's URI path with ".old" appended. Any existing
                    // backup is deleted first so the rename has a free target.
                    File oldFile = new File(projectFile.toURI().getPath() + ".old");
                    if(oldFile.exists()) {
                    	ProjectFileTools.deleteFile(oldFile);
                    }
                    projectFile.renameTo(oldFile);
                }
                catch(Exception e)
                {
                    throw new ProjectException("failed to rename original file: " + e.getMessage());
                }
                try
                {
                	// The original has already been moved aside, so if this copy fails it remains
                	// only under the ".old" name.
                	ProjectFileTools.copyFile(repairFile, projectFile);
                }
                catch(Exception e)
                {
                    throw new ProjectException("failed to replace original file: " + e.getMessage());
                }
                // The repair file is removed only after the copy back has succeeded.
                ProjectFileTools.deleteFile(repairFile);
            }
            catch(Exception e)
            {
                throw new ProjectException("failed to repair project file: " + e.getMessage());
            }
        }
        catch(ProjectException pe)
        {
            response.setPendingReply(408, "Repair failed: " + pe.getMessage());
            return false;
        }
        catch(TransformException te)
        {
            response.setPendingReply(408, "Repair failed: " + te.getMessage());
            return false;
        }
        sendOk(response);
        return false;
    }
}
