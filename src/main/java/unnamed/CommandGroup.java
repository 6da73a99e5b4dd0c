package unnamed;

import com.brinono.cgate.cmd.Command;
import com.brinono.cgate.cmd.Response;
import com.brinono.cgate.sys.AccessContext;
import com.brinono.cgate.sys.expose.AccessControlSecurityException;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.StringTokenizer;
import java.util.TreeSet;

// CommandGroup: a command that dispatches to a set of sub-commands by name.
// The first token of the command arguments determines the sub-command to
// execute; remaining tokens are passed to that sub-command. If no arguments
// or '?' are given, the group's help is displayed; an unknown sub-command
// name is a bad request.
public class CommandGroup extends Command
{
	// subcommands: maps upper-cased sub-command name -> Command instance.
	private Hashtable<String, Command> subcommands = new Hashtable<String, Command>();
	// commandPrefix: the command word used to look up help text in the help
	// file and shown in the sub-command list.
	public String commandPrefix = "[unknown]";
	
    // execute
    // Dispatches 'cmd subcommand params' to the registered sub-commands.
	@Override
	protected final boolean execute(AccessContext cc, StringTokenizer st, Response resp)
	{
		return dispatchSubcommand(cc, st, resp);
	}

	private boolean dispatchSubcommand(AccessContext cc, StringTokenizer st, Response resp)
	{
		// handle ?
		if (!st.hasMoreTokens())
		{
			// Nothing more on the command line. So print the help string:
			return showHelpOrList(cc, st, resp);
		}

		String tok = st.nextToken();
		// Names are upper-cased here and in addSubcommand, so dispatch ignores case.
		String tok2 = tok.toUpperCase();
		if (tok2.equals("?"))
		{
			return showHelpOrList(cc, st, resp);
		}
     
		Command cmd = (Command)subcommands.get(tok2);
		if (cmd == null)
		{
			// An unknown sub-command name is rejected and returns false.
			sendBadRequest(resp);
			return false;
		}
		// The sub-command receives the same tokenizer, so it sees only the tokens after its own
		// name.
		return cmd.run(cc, st, resp);
	}

	// addSubcommand: registers a sub-command under the given name. The name
	// is upper-cased so that dispatch is case-insensitive.
	//   - subName: sub-command keyword.
	//   - cmd: the Command instance to execute for this keyword.
	public final void addSubcommand(String subName, Command cmd)
	{
		subcommands.put(subName.toUpperCase(), cmd);
	}

	// showHelpOrList: called when no sub-command was given or '?' was given.
	// If the help file has text for commandPrefix, that text is displayed.
	// Otherwise the list of available sub-commands is shown.
	private boolean showHelpOrList(AccessContext cc, StringTokenizer st, Response resp)
	{
		// Check access level for HELP:
		try
		{
			// Help requires the group's access level. A null checker lets everyone see it.
			if (accessChecker != null)
			{
				accessChecker.checkLevel(cc.accessLevel);
			}
		}
		catch (AccessControlSecurityException ex)
		{
			sendBadRequest(resp);
			return false;
		}

		// Look up the help text for this command group.
		HelpCommand hc = new HelpCommand();
		ArrayList<String> helpText = hc.findHelp(commandPrefix);
		// Each help line is queued as a 101 reply and then all are flushed together. An empty or
		// unreadable help file falls through to the sub-command list.
		if (helpText != null && helpText.size() > 0)
		{
			// We found it.
			for (String h : helpText)
			{
				resp.setPendingReply(101, h);
			}
			resp.flushReply();
			return false;
		}
		// If no help text found, list the available sub-commands instead.
		return listSubcommands(cc, resp);
	}
	
	private boolean listSubcommands(AccessContext cc, Response resp)
	{
		// Check access level for HELP:
		try
		{
			if (accessChecker != null)
			{
				accessChecker.checkLevel(cc.accessLevel);
			}
		}
		catch (AccessControlSecurityException ex)
		{
			sendBadRequest(resp);
			return false;
		}

		// With prefix "PROJECT", each sub-command line reads " PROJECT START - <command name>".
		// Entries are listed in sorted order.
		resp.setPendingReply(101, commandPrefix + " commands:");
		resp.setPendingReply(101, " " + commandPrefix + " ? Help for these commands");

		// List the commands.
		TreeSet<String> ts = new TreeSet<String>(subcommands.keySet());
		for(Iterator<String> i=ts.iterator(); i.hasNext(); )
		{
			String str = (String)i.next();
			String key = str.toUpperCase();
			Command command = (Command) subcommands.get(key);
			resp.setPendingReply(101, " " + commandPrefix + " " + key + " - " + command.name);
		}

		resp.flushReply();
		return false;
	}

	// showHelp: delegates to the matching sub-command's own showHelp, shows
	// the group's help when no name or '?' is given, and otherwise sends a
	// bad request.
	@Override
	public final void showHelp(AccessContext cc, StringTokenizer st, Response resp)
	{
		if (!st.hasMoreTokens())
		{
			showHelpOrList(cc, st, resp);
			return;
		}

		String tok = st.nextToken();
		if (tok.equals("?"))
		{
			showHelpOrList(cc, st, resp);
			return;
		}

		Command cmd = (Command)subcommands.get(tok.toUpperCase());
		if (cmd != null)
		{
			// The remaining tokens are passed on, so nested groups can resolve deeper help.
			cmd.showHelp(cc, st, resp);
			return;
		}

		sendBadRequest(resp);
	}
}
