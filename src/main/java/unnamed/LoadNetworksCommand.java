/*
 * Handles NET LOAD. It reads a source word and an optional project, checks that the source is DB
 * or FILE in any letter case, and then asks the project's network manager to load definitions.
 * Loading comes either from the tag database or from a networks file. Only the database load
 * receives a NetworkCreateErrorListener, whose setLabel queues 469 replies. Either path ends with
 * OK, or with a 408 reply if a CBusNetworksException is thrown.
 */
package unnamed;

import com.brinono.cgate.cbus.core.CBusNetworksException;
import com.brinono.cgate.cmd.Command;
import com.brinono.cgate.cmd.Response;
import com.brinono.cgate.project.Project;
import com.brinono.cgate.sys.AccessContext;

import java.util.StringTokenizer;

public final class LoadNetworksCommand extends Command
    {

    public LoadNetworksCommand()
    {
        accessChecker = new AccessLevel(4);
        name = "Load network definitions into the project";
        String p[] =
        {
            "syntax: NET LOAD 'DB' | 'FILE' [<project>]",
            "Loads network definitions from the tag database or from a networks file",
        };
        setHelp(p);
    }

    @Override
    protected final boolean execute(AccessContext access,StringTokenizer st,Response response)
        {
        final String    source;
        final Project   project;
        try
            {
            source = requireString(nextArgument(st), response, "<source>");
            project = resolveProject(
                nextArgument(st), response, "<project>", access);
            checkNoExtraTokens(st, response);
            }
        catch (Command.ArgException e)
            {
            return false;
            }

        // The project is checked before the source word, so a missing project is reported even
        // when the source word is also invalid.
        if (project == null)
            {
            response.setPendingReply(400, "No project specified");
            return false;
            }

        if (!source.equalsIgnoreCase("db") && !source.equalsIgnoreCase("file"))
            {
            response.setPendingReply(400,
                       "<source> must be 'DB' or 'FILE'.");
            return false;
            }


        // The manager returned by getNetworkManager is held as a DebugLogger. A null manager means
        // the project has nothing to load into, and the command ends with 408.
        final DebugLogger controller;
        controller = project.getNetworkManager();
        if (controller == null)
            {
            response.setPendingReply(408, "no network controller for this project");
            return false;
            }

        NetworkCreateErrorListener createErrorListener = new NetworkCreateErrorListener(this, response);
        try
            {

            if (source.equalsIgnoreCase("db"))
                {
                controller.loadNetworksFromDatabase(createErrorListener);
                }
            else if (source.equalsIgnoreCase("file"))
                {
                controller.loadNetworksFromFile();
                }

            // sendOk sits inside the try block, so it is skipped whenever either load throws.
            sendOk(response);
            }
        catch (CBusNetworksException e)
            {
            response.setPendingReply(408, "Problem loading: " + e.getMessage());
            }

        return false;
        }
    }

//-------End of File--------------------------------------------------------
