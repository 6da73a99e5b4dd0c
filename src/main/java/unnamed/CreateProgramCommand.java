package unnamed;

import com.brinono.cgate.cmd.Response;
import com.brinono.cgate.sys.AccessContext;

import java.util.StringTokenizer;

  /**
  * Implements a telnet "create program" command to create
  * new program update session on a CBus Unit on the local Network using PP.
  */
  public final class CreateProgramCommand extends ListFilterCommand {

  //------------------------------------------------------------------------------
  // INTERFACE METHODS
  //------------------------------------------------------------------------------
  
    /**
    * Executes the command whenever a telnet client enters a "CREATE PROGRAM"
    * telnet command.<p>
    *
    * @param cmdTokens the ordered list of parameter tokens after the command
    *                   keywords in the telnet command string.
    * @param resp the response which the tcp client is waiting for
    *            and must be sent with appropriate data to complete the telnet
    *            transaction.
    * @param ctx the AccessContext in which this command is occurring.
    * @return always false; a single OK response is sent if the session is
    *         created, otherwise an error response.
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
			// The first arg is the session
			String sessionName = cmdTokens.nextToken();

			// The next field must be the address we're writing to.
			String address;
			if( cmdTokens.hasMoreTokens() ) {
				address = cmdTokens.nextToken();
			} else {
				resp.setPendingReply( 400, null );
				return false;
			}
	  
			// Attempt to create the program object
			if( ProgramSessions.create( sessionName,
																  address,
	                            ctx.getPropertyOrDefault( "project", ctx.getPrincipal() ) ) ) {
        // create returns false for an invalid name, a name already in use, or a unit that cannot
        // be locked, and all three give the same 408.
        sendOk( resp );
			} else {
	      resp.setPendingReply( 408, "Unable to create programming session" );
			}

       return false;
    }
  }
