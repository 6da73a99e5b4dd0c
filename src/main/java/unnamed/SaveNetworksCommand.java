/*
 * Handles NET SAVE. It reads a destination word and an optional project, then writes the project's
 * network definitions either into its tag database or into a tab-separated networks file under the
 * configured config path. Both writers take the project's network controller, typed DebugLogger,
 * and signal failure by throwing CBusNetworksException. execute turns that exception into a 408
 * reply, and only a write that returns normally is followed by OK.
 */
package unnamed;

import com.brinono.cgate.cbus.core.CBusBaseNetwork;
import com.brinono.cgate.cbus.core.CBusNetworksException;
import com.brinono.cgate.cmd.Command;
import com.brinono.cgate.cmd.Response;
import com.brinono.cgate.project.Project;
import com.brinono.cgate.sys.AccessContext;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.Date;
import java.util.Enumeration;
import java.util.StringTokenizer;

public final class SaveNetworksCommand extends Command
{
    public SaveNetworksCommand()
    {
        accessChecker    = new AccessLevel(4);
        name = "Save network definitions into the current project";
        String p[] =
        {
            "syntax: NET SAVE 'DB' | 'FILE'",
            "Save network definitions to the tag database of to a networks file",
        };
        setHelp(p);
    }


    @Override
    protected final boolean execute(
        AccessContext  access,
        StringTokenizer st,
        Response       response)
    {
        final String    destination;
        final Project   project;
        try
        {
            destination =
                requireString(nextArgument(st), response, "<destination>");
            project = resolveProject(
                nextArgument(st), response, "<project>", access);
            checkNoExtraTokens(st, response);
        }
        catch (Command.ArgException e)
        {
            return false;
        }

        // As with loading, the project is checked before the destination word. The destination is
        // accepted as DB or FILE in any letter case.
        if (project == null)
        {
            response.setPendingReply(400, "No project specified");
            return false;
        }

        if (!destination.equalsIgnoreCase("db") && !destination.equalsIgnoreCase("file"))
        {
            response.setPendingReply(400,
                       "<destination> must be 'DB' or 'FILE'.");
            return false;
        }


        final DebugLogger controller;
        controller = project.getNetworkManager();
        if (controller == null)
        {
            response.setPendingReply(408, "no network controller for this project");
            return false;
        }

        try
        {

            if (destination.equalsIgnoreCase("db"))
            {
                saveToDatabase(controller);
            }
            else if (destination.equalsIgnoreCase("file"))
            {
                saveToFile(controller);
            }

            sendOk(response);
        }
        catch (CBusNetworksException e)
        {
            response.setPendingReply(408, "Problem saving: " + e.getMessage());
        }

        return false;
    }

    private void saveToFile(DebugLogger controller)
        throws CBusNetworksException
    {
        if (controller.project == null)
        {
            throw new CBusNetworksException(
                "Can't find project");
        }

        String fileName = controller.project.getNetworksFileName();
        // Both files are placed in the directory named by the "config-path" setting, which
        // defaults to "config". The backup uses the networks file name with ".0" appended.
        File orig  = new File(ConfigUtil.getConfigValue("config-path", "config"), fileName);
        File bak   = new File(ConfigUtil.getConfigValue("config-path", "config"), fileName + ".0");

        // Only one backup is kept: the previous backup is deleted and the current file is renamed
        // onto the backup name before a new file is opened. Neither boolean result is checked, so
        // a first save with no existing file carries on normally. If opening the writer then
        // fails, the previous contents survive only in the .0 file.
        bak.delete();
        orig.renameTo(bak);

        PrintWriter pw = null;
        try
        {
            pw = new PrintWriter(new FileWriter(orig));
        }
        catch (IOException e)
        {
            throw new CBusNetworksException("Can not write file");
        }

        final Project project     = controller.project;
        final String  projectName = project.name3;
        String  timestamp   = (new Date()).toString();
        String  version     = Clock.getVersion();

        // The header lines all start with # and record the project's name3, the current time in
        // Date.toString form and the value of Clock.getVersion.
        pw.println("#");
        pw.println("# C-Gate Server Networks file");
        pw.println("# Project:" + projectName);
        pw.println("# Written:" + timestamp);
        pw.println("# C-Gate Version:" + version);
        pw.println("#");

        for (Enumeration n = controller.networks.elements(); n.hasMoreElements(); )
        {
            CBusBaseNetwork net = (CBusBaseNetwork) n.nextElement();
            String nc  = net.networkNumber;
            String na  = net.getInterfaceType();
            String nig = net.getInterfaceAddress();
            String nag = net.getOptions();
            if (nag == null)
                nag = "";

            // Each network gets one line with four tab-separated fields: number, interface type,
            // interface address and options. Null options are written as an empty field, so every
            // line still has four fields.
            pw.println(nc + "\t" + na + "\t" + nig + "\t" + nag);
        }


        // close flushes the buffered lines. Returning normally from here lets execute send OK.
        pw.close();
    }

    private void saveToDatabase(DebugLogger controller)
        throws CBusNetworksException
    {
        if (controller.project == null)
        {
            throw new CBusNetworksException(
                "Can't find project");
        }

        CGateTagDatabase database;
        // A project without a tag database, and a syncNetworks call that returns false, both
        // become exceptions, so execute replies 408 instead of OK in either case.
        if ((database  = controller.project.getTagDatabase()) == null)
        {
            throw new CBusNetworksException(
                "No database for project");
        }

        if (!database.syncNetworks(controller))
        {
            throw new CBusNetworksException(
                "Error updating networks");
        }

        // setChanged must come before notifyObservers, because java.util.Observable only notifies
        // when its changed flag is set. Observers therefore hear about the list only after a
        // successful sync.
        controller.listObservable.setChanged();
        controller.listObservable.notifyObservers();
    }
}

//-------End of File--------------------------------------------------------
