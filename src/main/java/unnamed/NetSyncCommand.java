package unnamed;

import com.brinono.cgate.cbus.core.CBusBaseNetwork;
import com.brinono.cgate.cmd.Command;
import com.brinono.cgate.cmd.Response;
import com.brinono.cgate.sys.AccessContext;

import java.util.Iterator;
import java.util.List;
import java.util.StringTokenizer;

/**
 * This class implements a telnet "net sync" command to cause an
 * explicit synchronisation of the model to the actual network units
 * on the cbus.<p>
 *
 */
public final class NetSyncCommand extends Command {

//------------------------------------------------------------------------------
// CONSTRUCTOR
//------------------------------------------------------------------------------

 /**
  * Public constructor creates a new command object for the
  * "net sync" telnet command.
  */
	public NetSyncCommand() {
		accessChecker = new AccessLevel( 4 );
		name = "Synchronize a network";
		setHelp( new String[] {  "syntax: NET SYNC <net-address> [fast] [<retries>]",
	                             "Sychronize a network.",
	                             " <net-address> is a valid network address.",
	                             " 'fast' can be issued to cause a fast sync",
	                             "  of units addresses, types and versions only",
	                             " <retries> is the number of command retries before failures."} );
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
  * 
  * @param ctx the AccessContext in which this command is occurring.
  * @param cmdTokens the extra tokens besides the comamnd arguments
  * @param resp The Response object to be used to return all 
  *             output from this command.
  * @return always false
  */
  @Override
  protected final boolean execute( AccessContext ctx, StringTokenizer cmdTokens, Response resp )
  {
    List nets;
    boolean fast = false;
    int retries;
    
    // Check the arguments
    try {
        nets = resolveNetworks( nextArgument( cmdTokens ), resp, "<network>", ctx);
		// An address that resolves to no networks gets a 401 with no message.
		if (nets.size() == 0) {                        
                        resp.setPendingReply( 401, null );
			return false;
                }
        
        String keyword = nextArgument( cmdTokens );
        // "fast" is optional. When it matches, the next token moves into the retries slot, so
        // retries can follow "fast" or stand alone.
        if( matchOption( keyword, resp, "[fast]", "fast", false ) ) {
            keyword = nextArgument( cmdTokens );
            fast = true;
        }
        
        // The final false makes retries optional, so a default is used when it is missing.
        retries = requireIntegerOrDefault( keyword, resp, "<retries>", false );
        
        checkNoExtraTokens( cmdTokens, resp );
    } catch( Command.ArgException e ) {
        return false;
    }

  // initiate sync and send response when the networks are synchronized
    ResponseListener listener = new ResponseListener( resp );
     
    Iterator iter = nets.iterator();
        
    while( iter.hasNext() ) {
        CBusBaseNetwork net = (CBusBaseNetwork)iter.next();
                                    
        // Each network gets its own OK or 408 line, so a multi-network address gives several
        // responses.
        if( net.startSync( listener, fast, retries ) ) {
                sendOk( resp );  
        } else {
                resp.setPendingReply( 408, "sync failed" );
        }
    }
        
    return false;
  }
}
