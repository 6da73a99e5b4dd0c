package unnamed;

import com.brinono.cgate.cbus.pp.PPException;
import com.brinono.cgate.cmd.Command;
import com.brinono.cgate.cmd.Response;
import com.brinono.cgate.sys.AccessContext;

import java.util.ArrayList;
import java.util.StringTokenizer;

/**
 * This class implements a telnet "download program" command to download 
 * the CBus Unit program memory from the local database without a
 * destination address.
 */
public final class DownloadProgramAllCommand extends ListFilterCommand {   

//------------------------------------------------------------------------------
// INTERFACE METHODS
//------------------------------------------------------------------------------

  /**
   * Executes the command whenever a telnet client enters a 
   * "DOWNLOAD PROGRAM ALL TAG-NAME(s)"
   * telnet command.<p>
   *
   * @param cmdTokens the ordered list of parameter tokens after the command
   *                   keywords in the telnet command string.
   * @param resp the response which the tcp client is waiting for
   *            and must be sent with appropriate data to complete the telnet
   *            transaction.
   * @param ctx the AccessContext in which this command is occurring.
   * @return always false; a single OK response is sent if successful
   */
  @Override
  protected final boolean execute( AccessContext ctx, StringTokenizer cmdTokens, Response resp )
  {

  // Extract required parameters
    String progName;
    ArrayList tags;
    try {
        // Only a session name is required, and every token after it is a tag name.
        progName = requireString(nextArgument(cmdTokens), resp, "<prog-name>");
        tags = splitArguments( cmdTokens );
    } catch( Command.ArgException e ) {
        return false;
    }

  // Consume the All keyword if necessary 
    consumeAllKeyword( tags );
 
  // Retrieve program memory
    UnitMemory unitMemory = ProgramSessions.find( progName );
    if( unitMemory == null ) {
      resp.setPendingReply( 408, "Programming session not found" );
      return false;
    }

  // Process the program 
    ResponseListener listener = new ResponseListener( resp );
     try {
        // A null destination address is what separates this from DownloadProgramCommand, and
        // download must accept it.
        unitMemory.save( ctx.getPrincipal(),
                             null,
                             tags,
                             listener,
                             resp,
                             ManagedObject.getContext( listener ) );
        sendOk( resp );
    } catch( PPException e ) {
        resp.setPendingReply( 408, e.getMessage() );
    }

    return false;
  }

}
