package unnamed;

import com.brinono.cgate.cbus.pp.PPException;
import com.brinono.cgate.cmd.Response;
import com.brinono.cgate.sys.AccessContext;

import java.util.StringTokenizer;

/**
* Implements a telnet "start program" command on an existing program
* update session of a CBus Unit using PP.
*/
public final class StartProgramCommand extends ListFilterCommand {

//------------------------------------------------------------------------------
// INTERFACE METHODS
//------------------------------------------------------------------------------

  /**
  * Executes the command whenever a telnet client enters a "START PROGRAM"
  * telnet command.<p>
  *
  * @param cmdTokens the ordered list of parameter tokens after the command
  *                   keywords in the telnet command string.
  * @param resp the response which the tcp client is waiting for
  *            and must be sent with appropriate data to complete the telnet
  *            transaction.
  * @param ctx the AccessContext in which this command is occurring.
  * @return always false; a single OK response is sent if successful,
  *         otherwise an error response.
  */
  @Override
  protected final boolean execute( AccessContext ctx, StringTokenizer cmdTokens, Response resp )
  {
	// Verify non-null tokens
		if( cmdTokens == null ) {
			resp.setPendingReply( 400, null );
			return false;
		}

		// Verify supplied command content
		if( !cmdTokens.hasMoreTokens() ) {
			resp.setPendingReply( 400, null );
			return false;
		}
		// Locate the session using the supplied name
		String sessionName = cmdTokens.nextToken();

   	// Retrieve program memory
    UnitMemory unitMemory = ProgramSessions.find( sessionName );
    // The session name must match exactly the key stored by ProgramSessions.create or createTemp.
    if( unitMemory == null ) {
      resp.setPendingReply( 408, "Programming session not found" );
      return false;
    }
    
	  // Attempt to reload the session defaults
	    try {
  	      // Despite the command name, this only calls reloadDefaults on the session memory, and
  	      // any PPException becomes a 408 with its message.
  	      unitMemory.reloadDefaults();
	        sendOk( resp );
	    } catch( PPException e ) {
	        resp.setPendingReply( 408, e.getMessage() );
	    }

		return false;
  }
    
}
