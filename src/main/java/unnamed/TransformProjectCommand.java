/*
 * Runs an XSLT transform over a project database file. It parses "[--test] project [xslt
 * [output]]" and works only when the current repository store is file-based. It resolves the
 * stylesheet under the transform base directory and the optional output project through
 * ProjectFileTools. It backs up the source, then runs the transforms, writing to the output
 * project or back over the source. Errors reply 408 or send an error, and execute always returns
 * false.
 */
package unnamed;

import com.brinono.cgate.cmd.Command;
import com.brinono.cgate.cmd.Response;
import com.brinono.cgate.sys.AccessContext;
import com.brinono.cgate.transform.TransformException;

import java.io.File;
import java.io.IOException;
import java.util.StringTokenizer;

/**
 * The implementation of the command to transform a C-Gate Tag Database.
 */
public final class TransformProjectCommand extends Command {

    public TransformProjectCommand() {
        this.accessChecker = new AccessLevel(4);
        String commandName = "Transform a Project database using a transform (XSLT script)";
        name  = commandName;

        String help[] = new String[5];
        help[0] = "Syntax:  TRANSFORM PROJECT [--test] <project-name> [<xslt-file-name> [<output-project-name>]]";
        help[1] = "Transform a project database";
        help[2] = " <project-name> is the xml file to be transformed (relative to C-Gate tag directory)";
        help[3] = " <xslt-file-name> is the xslt transform script (relative to C-Gate's transform directory)";
        help[4] = " <output-project-name> is the name of the resulting project (relative to C-Gate tag directory)";
        setHelp(help);
    }

    @Override
    protected final boolean execute(AccessContext ctx, StringTokenizer tokens, Response reply) {
       // need to ensure the repository is a file based one. If not, return an error.
       RepositoryManager repository = RepositoryManager.getInstance();
       // The store is read straight from the repository singleton's current field. Anything other
       // than a FileProjectStore is refused before any token is read.
       ProjectStore store = repository.current;
       if (!(store instanceof FileProjectStore)) {
          reply.setPendingReply(408, "The current repository does not support this command.");
          return false;
       }

       // An empty command line is rejected here, so the block below always finds a first token.
       if (!tokens.hasMoreTokens()) {
          sendError(reply, "missing project name");
          return false;
       }

       String projectName = null;
       // First test for the --test option.
       boolean taskTest = false;
       if (tokens.hasMoreTokens()) {
          // The first token is either the case-insensitive --test flag, with the project name
          // next, or the project name itself. For example, "--test main t.xsl" sets test mode,
          // project "main" and stylesheet "t.xsl".
          String option = tokens.nextToken();
          if (option.equalsIgnoreCase("--test")) {
             taskTest = true;
             if (!tokens.hasMoreTokens()) {
                sendError(reply, "missing project name");
                return false;
             }
             projectName = tokens.nextToken();
          }
          else
             projectName = option;
       }
       String xsltName = null;
       if (tokens.hasMoreTokens()) // Fetch the xslt name if present
          xsltName = tokens.nextToken();

       String outputName = null;
       if (tokens.hasMoreTokens()) {// Fetch the dest name if present
          outputName = tokens.nextToken();
       }
       // Both files stay null when their names are omitted. An exception from the directory lookup
       // or from output name validation is reported as 408 "Invalid transform inputs".
       File xsltFile = null;
       File outputFile = null;
       try {
          if (xsltName!=null && xsltName!="")
             xsltFile = new File(TransformRegistry.getTransformBaseDir(), xsltName);
          if (outputName!=null && outputName != "")
             outputFile = ProjectFileTools.resolveProjectFile(ProjectNameValidator.validate(outputName));
       }
       catch (Exception e) {
          reply.setPendingReply(408, "Invalid transform inputs: "+e.getMessage());
          return false;
       }

       projectName = ProjectNameValidator.validate(projectName);

       try {
          File sourceFile;
          try {
             // Failing to resolve the project name gives a 408 reply naming the cause.
             sourceFile = ProjectFileTools.resolveProjectFile(projectName);
          }
          catch (IOException e) {
             // Couldn't find the requested name.
             reply.setPendingReply(408, "Invalid project name: "+e.getMessage());
             sendOk(reply);
             return false;
          }
          if (sourceFile == null) {
             reply.setPendingReply(408, "Invalid project name.");
          }
          else {
              // First we must back up the project (must be run for both test and production mode!)
              if (ProjectFileTools.backupBeforeTransform(sourceFile, outputFile, reply)) {
                 // The backup runs first and gets the output file before it is defaulted, so it
                 // may still be null there. When no output project was named, the transform writes
                 // back over the source file.
                 if (outputFile == null)
                    outputFile = sourceFile;
                 // The test flag is passed through unchanged, together with a stylesheet file that
                 // may be null.
                 ProjectFileTools.runTransforms(taskTest, sourceFile, xsltFile, outputFile, reply);
              } // end if backup before transform worked ok
          }
          sendOk(reply);
        }
        catch (TransformException e) {
            // A TransformException from the backup, the transforms or the OK step is turned into a
            // 408 reply.
            reply.setPendingReply(408, "Transform failed: "+e.getMessage());
        }
        return false;
    }
}
