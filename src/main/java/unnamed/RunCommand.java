package unnamed;

import com.brinono.cgate.cmd.Command;
import com.brinono.cgate.cmd.Response;
import com.brinono.cgate.sys.AccessContext;

import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.LineNumberReader;
import java.util.StringTokenizer;

/** 
 * Runs commands from a specified text file.
 */

public final class RunCommand extends Command
{
	public RunCommand()
	{
		accessChecker = new AccessLevel(3);

        setHelp (new String[] {
			"syntax: RUN <script-name> [QUIET]",
			"Run the script given in the scriptname.",
			"QUIET supresses a display of the commands being executed.",
		});
	}

	@Override
	protected final boolean execute (AccessContext ctx, StringTokenizer arguments, Response rc)
	{
        String script;
        String option;

        script = nextArgument (arguments);
        if (script == null)
            {
            sendBadRequest (rc);
            return false;
            }

        // Only the second argument is read. Any word other than QUIET, in any case, leaves echoing
        // on. Extra arguments are ignored.
        runScript (ctx, script, rc,
            (option = nextArgument (arguments)) != null && option.equalsIgnoreCase("quiet"));
        
        return false;
	}

    /**
     * Runs the specified script.
     *
     * @param context an access context for use in the running script.  This allows
     * called scripts to be run in a prescribed access context.
	 * @param scriptName The name of the script to be run.
     * @param response where to send confirmation or error messages.  This will not be closed.
	 * @param quiet If not quiet then command echos are enabled.
	 * @return <code>true</code> if success and <code>False</code> if not.
     */
    private static boolean runScript(AccessContext context, String scriptName,
            Response response, boolean quiet)
    {
        File macroPathConfig;
        File scriptFile;
        LineNumberReader reader;
        String line;
		String commandName;
		Response aResponse = response;

		// A null response is replaced by a Response without a writer, so later replies always have
		// a target.
		if (response == null)
			aResponse = new Response((java.io.Writer)null);

        try
        {
            // Script names resolve against the macro-path setting. A name that canonicalizes
            // outside it, such as "../x", gets the same 413 reply as an unreadable file.
            macroPathConfig = new File (ConfigUtil.getConfigValue
                ("macro-path", null));
            scriptFile = new File (macroPathConfig, scriptName);
            if (!isWithin (macroPathConfig, scriptFile))
            {
                aResponse.setPendingReply(413, scriptName);
                return false;
            }
            reader = new LineNumberReader (new FileReader (scriptFile));
        }
        catch (IOException ex)
        {
            aResponse.setPendingReply(413, scriptName);
            return false;
        }

        if(!quiet)
            aResponse.setPendingReply(110, scriptName);
        
        // b stays true unless a command fails. It decides whether 111 and OK are sent at the end.
        CommandRegistry cr = null;
        boolean b = true;
        try
        {
            cr = new CommandRegistry();
            for(;;)
              {
                if ((line = reader.readLine()) == null)
                  break;
                
                CommandLine2 cmdLine = new CommandLine2(line);

                // comment line?
                if (cmdLine.line.startsWith("//") ||
                    cmdLine.line.startsWith("#"))
                  continue;

                commandName = null;
                if (cmdLine.tokens.hasMoreTokens())
                  commandName = cmdLine.tokens.nextToken();

                // Lines with no tokens, such as blank lines, are skipped without being echoed or
                // run.
                if (commandName != null)
                  {
                    if(!quiet)
                        aResponse.setPendingReply(112, line);

                    ErrorTrackingResponse etr;
                    // In quiet mode the tracker is built over null instead of aResponse. Failures
                    // are still detected either way.
                    etr = new ErrorTrackingResponse (quiet ? (Response) null : aResponse);

                    cr.execute(context, commandName, cmdLine.tokens, etr, true, null, line, null);
                    etr.flushReply();

                    // The first failing command ends the script. getLineNumber counts from 1, so a
                    // failure on the third line reports "line number 3", followed by the line and
                    // the last reply.
                    if(etr.hasFailed())
                      {
                        // Not quiet, the failing reply is still pending in aResponse: it is
                        // written first, so that lastSent holds it.
                        aResponse.sendPendingReply();
                        aResponse.setPendingReply
                          (410,
                           "line number " + reader.getLineNumber()
                           + " (command: " + line + " response: "
                           + (quiet ? etr : aResponse).lastSent + ")");

                        b = false;
                        break;
                      }

                  }
              }
        }
        catch (java.io.IOException ex)
        {
           // a read error ends the script without reporting a failure
        }
        finally
        {
            try {
               reader.close();
               reader = null;
            } catch (java.io.IOException ex){}
            finally
            {
                if(reader != null)
                    try {
                        reader.close();
                    }catch(java.io.IOException ex){}
            }
        }
        
        // 111 and OK are sent only when no command failed.
        if(b)
          {
            if(!quiet)
                aResponse.setPendingReply(111, scriptName);
            sendOk(aResponse);

            return true;
          }

        return false;
    }

    /**
     * Canonical paths resolve ".." and links before comparing. The trailing separator keeps base
     * "/m" from accepting "/m2/a", because "/m2/a" does not start with "/m/".
     */
    private static boolean isWithin (File base, File file) throws IOException
    {
        String basePath = new File (base, ".").getCanonicalPath();
        String filePath = file.getCanonicalPath();

        if (!basePath.endsWith (File.separator))
            basePath += File.separator;
        return filePath.startsWith (basePath);
    }
}
