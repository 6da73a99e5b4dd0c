package unnamed;

import com.brinono.cgate.access.AccessControlException;
import com.brinono.cgate.cmd.Command;
import com.brinono.cgate.cmd.Response;
import com.brinono.cgate.sys.AccessContext;

import java.util.StringTokenizer;
import java.util.Vector;

/**
 *	Class AccessDeleteCommand implements the ACCESS DELETE command.
 *
 */
public final class AccessDeleteCommand extends Command
{
    
/**	 * Creates a new instance of command AccessDeleteCommand.
	 */
 	public AccessDeleteCommand(){
 		this.accessChecker = new AccessLevel( 4 );

		this.name = "Deletes an entry from the access control list";
 	    	this.setHelp(new String[] {
 	    	    "Syntax:  ACCESS DELETE <line-no>",
 	    	    "Deletes an entry from the access control list.",
 	    	    " <line-no> is the line number given from the ACCESS LIST command"
 	    	});
 		}
 	
 /**
 * Method execute.
 * <p>Usage: access delete &lt;line-no&gt;
 * <br><i>see usage details in this.setHelp</i>
 * <p>
 * @param	 context access context of the client
 * @param	 args string tokenizer containing command arguments
 * @param	 response response object to use for command response
 * @return result of command close flag
 */    
	@Override
	protected final boolean execute (AccessContext context, StringTokenizer args, Response response) 
	{
		AccessEntry entry;
		Vector<AccessEntry> v;
		// Stays -1 when the argument is missing or not an integer, which the range check below
		// then rejects.
		int lineno = -1;

 		try
 		{
			// Get the argument.
			if(args.hasMoreTokens())
			{
				String lineText = args.nextToken();
				try {
					lineno = Integer.parseInt( lineText );
				} catch(NumberFormatException nfe) {
					lineno = -1;
				}
			}
			// Collect the entries the user is allowed to see:
			v = AccessControlStore.getEntriesFor(context);
		}
		catch (AccessControlException e)
		{
			response.setPendingReply(
				 408
				,"Exception: " + e.getMessage() );
			return false;
		}
 		// Now check there is at least 1 access control line
 		if (v.size() <= 0)
 		{
    		response.setPendingReply(
    			 408
    			,"No access control entries" );
			return false;
 		}
		// Now validate the argument value.
		int maxLine = v.size(); // how many entries we have
		// Valid values run from 1 to the number of entries visible to this context, not the whole
		// list; with 3 visible entries, 2 deletes the second of them.
		if( (lineno <= 0) || (lineno > maxLine) ) {
    		response.setPendingReply(
    			 408
    			,"Invalid line number" );
			return false;
		}

		// Delete the entry.
		// NOTE: The lineno numbers start at 1, not zero!
		entry = (AccessEntry)v.elementAt( lineno - 1 );
		// The deletion is not written to the access control file here.
		AccessControlStore.removeEntry(entry);
		this.sendOk(response) ;
		// False keeps the client connection open.
		return false;
	}

 } // end-class AccessDeleteCommand
