package unnamed;

import com.brinono.cgate.access.AccessControlException;
import com.brinono.cgate.cmd.Command;
import com.brinono.cgate.cmd.Response;
import com.brinono.cgate.sys.AccessContext;
import com.brinono.cgate.sys.ObjectSignature;
import com.brinono.cgate.sys.SysEvent;

import java.util.StringTokenizer;

/**
 *	Class AccessAddCommand implements the ACCESS ADD command.
 *
 */
public final class AccessAddCommand extends Command
{

/**	 * Creates a new instance of command AccessAddCommand.
	 */
 public AccessAddCommand()
 {

		 // Access level required to run this command.
		 this.accessChecker = new AccessLevel( 4 );

 
	    this.name = "Add an entry to the access control list";
	    this.setHelp(new String[]{
	        "Syntax:  ACCESS ADD <type> <arguments>",
	        "Add an entry to the access control list",
	        " <type> is \"user\", \"interface\", or \"remote\"",
	        " To add a user entry:",
	        "   user <username> <password> <access-level>",
	        " To add an interface entry:",
	        "   interface <interface-address> <access-level",
	        "   where <interface address> is an hostname, IPv4 or IPv6 address",
	        " To add a remote entry:",
	        "   remote <remote-address> <access-level>",
	        "   where <remote-ddress> is a hostname, IPv4 or IPv6 address",
	        " <access-level> is one of: ",
	        "   None, Connect, Monitor, Operate, Admin, Program, Debug "
	    });
	}
	
	/** Method execute.
	 * <p>Usage: access add <type> <arguments>
	 * <br><i>see usage details in this.setHelp</i>
	 * <p>
	 * @param	 context access context of the client
	 * @param	 args string tokenizer containing command arguments
	 * @param	 response response object to use for command response
	 * @return	 result of command close flag
	 */
	@Override
	protected final boolean execute (AccessContext context, StringTokenizer args, Response response) {
		 // Any AccessControlException from parsing, resolving or loading becomes a 408 reply, and
		 // the entry is not added.
		 try
		 {
			AccessControlStore.addEntry(args);
			// Only the in-memory list changes here; nothing in this command writes the access
			// control file.
			this.sendOk(response);
		 }
		 catch(AccessControlException e)
		 {
			response.setPendingReply(408, "Add failed: "+e.getMessage());
		 }
		 // False keeps the client connection open on success and on failure alike.
		 return false;
	}

	/**
	 * Only the command name is logged, whatever the entry type, so a user entry's fields never
	 * reach the event log.
	 */
	@Override
	public final void logCommand(ObjectSignature signature,String command,Response response)
	{
			// Special because might contain passwords.
			SysEvent.log(
					9,
					761,
					signature,
					"Command: ACCESS ADD [arguments hidden]");
	}

}
