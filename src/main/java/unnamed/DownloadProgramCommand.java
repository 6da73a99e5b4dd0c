package unnamed;

import com.brinono.cgate.cbus.pp.PPException;
import com.brinono.cgate.cmd.Command;
import com.brinono.cgate.cmd.Response;
import com.brinono.cgate.sys.AccessContext;

import java.util.ArrayList;
import java.util.StringTokenizer;

/**
 * This class implements a telnet "download program" command to download 
 * the CBus Unit program memory from the local database to the Unit(s)
 * specified by the supplied destination address.
 */
public final class DownloadProgramCommand extends ListFilterCommand {
  


//------------------------------------------------------------------------------
// INTERFACE METHODS
//------------------------------------------------------------------------------

  /**
   * Executes the command whenever a telnet client enters a "DOWNLOAD PROGRAM"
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
    ArrayList tags;
    String progName;
    String optString;
    try {
        // When requireString throws ArgException it has already reported to the client, so the
        // catch below only returns.
        progName = requireString(nextArgument(cmdTokens), resp, "<prog-name>");
        optString = requireString(nextArgument(cmdTokens), resp, "<destination-address>");
        // Any tokens left after the destination address are taken as tag names, and they may be
        // empty.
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
        // The same listener is passed on and used to get the ManagedObject context, so progress
        // reported during the download goes to this client's response.
        unitMemory.save( ctx.getPrincipal(),
                             optString,
                             tags,
                             listener,
                             resp,
                             ManagedObject.getContext( listener ) );
        // OK follows download returning without a PPException, and the download may already have
        // sent progress through the listener.
        sendOk( resp );
    } catch( PPException e ) {
        resp.setPendingReply( 408, e.getMessage() );
    }

    return false;
  }

}
