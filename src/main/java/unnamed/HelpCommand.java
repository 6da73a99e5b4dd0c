package unnamed;

import com.brinono.cgate.cmd.Command;
import com.brinono.cgate.cmd.Response;
import com.brinono.cgate.sys.AccessContext;

import java.util.ArrayList;
import java.util.StringTokenizer;

// HelpCommand: the HELP command. HELP <topic> shows the matching entry of the
// help file; otherwise the help of the named command is shown.
// /EXTERNAL makes a missing help file entry an error; /INTERNAL skips the
// help file and goes straight to the command's own help.

final class HelpCommand extends Command
{
    // Server's help file:
    private static String helpFilePath = "help/cmds.txt";

    // helpLines: the in-memory cache of all help-file entries, loaded on
    // first use and reused on subsequent calls to findHelp.
    private static ArrayList<String> helpLines = null;

    public HelpCommand()
    {
        accessChecker = new AccessLevel(2);
        setHelp(new String[]{"Type HELP <command> for help details for a command."});
    }

    // execute: handles the HELP command. Scans the argument list for
    // /EXTERNAL and /INTERNAL flags, builds a search term, and looks it up
    // in the help file via findHelp. If an entry is found it is shown as
    // this command's help; otherwise the first argument names a command
    // whose own showHelp is called.
    @Override
    protected final boolean execute(AccessContext cc, StringTokenizer st, Response resp)
    {
        boolean isHelpRequestLocal = false;
        boolean byPassHelpEntries = false;
        // Non-flag arguments are joined with single spaces, so "HELP /INTERNAL PROJECT START"
        // gives "PROJECT START". Flags may appear anywhere in the line.
        StringBuilder sb = new StringBuilder();
        while (st.countTokens() > 0)
        {
            String str = st.nextToken();
            if (str.toLowerCase().equals("/external"))
            {
                // If the /EXTERNAL tag is present...
                isHelpRequestLocal = true;
                continue;
            }
            if (str.toLowerCase().equals("/internal"))
            {
                // If the /INTERNAL tag is present...
                byPassHelpEntries = true;
                continue;
            }
            // Anything else gets added to the buffer:
            sb.append(str);
            sb.append(" ");
        }

        if (!byPassHelpEntries)
        {
            // Is there a help file entry?
            String params = sb.toString().trim();
            if (params.equals(""))
            {
                params = "help";
                // If no parameters are given, use "help"
            }

            // isHelpRequestLocal will be True if /EXTERNAL was given.
            ArrayList<String> helpList = findHelp(params);
            if (helpList != null && helpList.size() > 0)
            {
                // If a help entry was found...
                // Set it as temporary help and display it.
                String[] prevHelp = help;
                // The found entry temporarily replaces this command's help. The finally block
                // restores it even if showHelp throws.
                setHelp((String[]) helpList.toArray(new String[helpList.size()]));
                try
                {
                    showHelp(cc, st, resp);
                }
                finally
                {
                    setHelp(prevHelp);
                }
                return false;
            }
            // With /EXTERNAL, a missing entry is an error and there is no fallback to the
            // command's own help.
            if (isHelpRequestLocal)
            {
                // If external request for non-existant help entry.
                sendError(resp, "No help found.");
                return false;
            }
        }

        // If we are still alive, show help for the first parameter, if any:
        st = new StringTokenizer(sb.toString());
        String cmdKey = nextArgument(st);
        if (cmdKey == null)
        {
            // If no arguments are given, show the help for HELP.
            showHelp(cc, st, resp);
            return false;
        }
        //else:
        // Search commands:
        Command command = (Command)CommandRegistry.commands.get(cmdKey.toLowerCase());
        if (command == null)
        {
            sendBadRequest(resp);
            return false;
        }

        // Call the command to show its help:
        command.showHelp(cc, st, resp);
        return false;
    }

    // findHelp: given a help target (command word, '?' for help itself, or
    // '*' for a full list), reads the help file into memory (cached after
    // first call), then returns the matching help lines, or null if the help
    // file could not be read.
    public static ArrayList<String> findHelp(String helpTarget)
    {
        // Open the help file if not already loaded:
        if (helpLines == null || helpLines.isEmpty())
        {
            NumberParser nb = new NumberParser();
            String helpFileText = nb.readFileText(helpFilePath);
            if (helpFileText == null)
            {
                // Help file not found.
                return null;
            }
            // Select every help entry from the help file.
            helpLines = new ArrayList<String>();
            // Use the help file separator '~#~':
            String[] helpLineSplit = helpFileText.split("~#~");
            for (int i = 0; i < helpLineSplit.length; i++)
            {
                String str = helpLineSplit[i].trim();
                if (str.equals(""))
                {
                    // Skip empty entries.
                    continue;
                }
                helpLines.add(str);
            }
        }

        boolean dumpAll = false;
        ArrayList<String> helplines = new ArrayList<String>();
        // Search for the given entry, or '*':
        String helpsought = helpTarget.trim();
        // "*" lists the first line of every entry except those keyed "#". "?" is looked up as
        // "help".
        if (helpsought.equals("*"))
        {
            // If a wildcard was given, list the first line of every entry:
            dumpAll = true;
            helplines.add("The valid C-Gate commands follow.");
            helplines.add("Type HELP <cmd> to get more detail on any command.");
        }
        else if (helpsought.equals("?"))
        {
            helpsought = "help";
        }

        // Go through the entries of the help file, skipping '#' entries in the list:
        for (int i = 0; i < helpLines.size(); i++)
        {
            String helpLine = (String)helpLines.get(i);
            String[] splitLine = helpLine.split("\r\n");
            if (splitLine.length == 0)
            {
                continue;
            }
            // Make case insensitive:
            String key = splitLine[0].toLowerCase();
            if (dumpAll)
            {
                if (!key.equals("#"))
                {
                    helplines.add(splitLine[0]);
                }
            }
            else
            {
                // If it's not the right entry, go on to the next one.
                if (!key.equalsIgnoreCase(helpsought))
                {
                    continue;
                }
                for (int l = 0; l < splitLine.length; l++)
                {
                    // Add selected lines to output:
                    helplines.add(splitLine[l]);
                }
                // Only the first matching entry is used.
                break;
            }
        }

        // An empty list means no entry matched. null is returned only when the file could not be
        // read.
        return helplines;
    }
}
