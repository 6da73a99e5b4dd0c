package unnamed;

import com.brinono.cgate.cmd.Command;
import com.brinono.cgate.cmd.Response;
import com.brinono.cgate.sys.AccessContext;

import java.util.StringTokenizer;

/**
* This class implements the obsolete telnet "net state_interval" command.<p>
*
*/
public final class NetStateIntervalCommand extends Command {

//------------------------------------------------------------------------------
// CONSTRUCTOR
//------------------------------------------------------------------------------

 /**
  * Public constructor creates a new command object for the 
  * "net state_interval" telnet command.
  */
	public NetStateIntervalCommand() {
		accessChecker = new AccessLevel( 4 );
		name = "Set network status event interval";
		setHelp( new String[] {  "syntax: NET STATE_INTERVAL <state-interval>",
                  	         "Sets network state event interval in seconds.",
                             " <state-interval> is the time in seconds between state events for all networks",
                             "  A value of 0 disables state events"} );
	}

//------------------------------------------------------------------------------
// INTERFACE METHODS
//------------------------------------------------------------------------------

  /**
  * This is the standard entry point for a command.  It is called by the 
  * cmd.Command system after the correct command has been identified.  All 
  * registered commands require and implementation of this method.  It handles 
  * any required argument and executes the logic for this command. 
  *
  * The command is obsolete and only reports an error to the client.
  *
  */
  @Override
  protected final boolean execute( AccessContext ctx, StringTokenizer cmdTokens, Response resp )
  {    
    // Always rejects with 400 and points to the setting that replaces this command. The arguments
    // are never read.
    resp.setPendingReply( 400, "This command is obsolete.  Please use 'set projects NetStateInterval X' instead.");
    return false;
  }
}
