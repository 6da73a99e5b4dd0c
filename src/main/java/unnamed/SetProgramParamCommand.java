package unnamed;

import com.brinono.cgate.cbus.pp.PPArrayIndexException;
import com.brinono.cgate.cbus.pp.PPBadParamFormatException;
import com.brinono.cgate.cbus.pp.PPBadParamValueException;
import com.brinono.cgate.cbus.pp.PPBadParameterException;
import com.brinono.cgate.cbus.pp.PPException;
import com.brinono.cgate.cmd.Response;
import com.brinono.cgate.sys.AccessContext;

import java.util.ArrayList;
import java.util.StringTokenizer;

/**
* Implements a telnet "set program param" command to set the current
* value of a program selector parameter of a program memory.
*/
public final class SetProgramParamCommand extends ListFilterCommand {

//------------------------------------------------------------------------------
// INTERFACE METHODS
//------------------------------------------------------------------------------

  /**
  * Executes the command whenever a telnet client enters a "SET PROGRAM PARAM"
  * telnet command.<p>
  *
  * @param cmdTokens the ordered list of parameter tokens after the command
  *                   keywords in the telnet command string.
  * @param resp the response which the tcp client is waiting for
  *            and must be sent with appropriate data to complete the telnet
  *            transaction.
  * @param ctx the AccessContext in which this command is occurring.
  * @return always false; a single OK response is sent if the update is
  *         successful, otherwise an error response.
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

		if( !cmdTokens.hasMoreTokens() ) {
			resp.setPendingReply( 400, null );
			return false;
		}
		String parName = cmdTokens.nextToken();
		if( !cmdTokens.hasMoreTokens() ) {
			resp.setPendingReply( 400, null );
			return false;
		}
		// The value is everything after the parameter name, so it may contain spaces.
		String value = readRemainder( cmdTokens );

   	// Retrieve program memory
    UnitMemory unitMemory = ProgramSessions.find( sessionName );
    if( unitMemory == null ) {
      resp.setPendingReply( 408, "Programming session not found" );
      return false;
    }

		// Attempt to set the parameter
	  	try {
  	    // The null list means no extra arguments are passed with the value.
  	    unitMemory.setParam( parName, value, (ArrayList) null );
        sendOk( resp );
		} catch( PPBadParameterException e ) {
	    resp.setPendingReply( 460, e.getMessage() );
		} catch( PPArrayIndexException e ) {
	    resp.setPendingReply( 461, e.getMessage() );
		} catch( PPBadParamValueException e ) {
	    resp.setPendingReply( 462, e.getMessage() );
		} catch( PPBadParamFormatException e ) {
	    resp.setPendingReply( 463, e.getMessage() );
	  } catch( PPException e ) {
	    resp.setPendingReply( 408, e.getMessage() );
	  }

		return false;
  }
}
