package unnamed;

import com.brinono.cgate.cbus.core.CBusBaseNetwork;
import com.brinono.cgate.cmd.Command;
import com.brinono.cgate.cmd.Response;
import com.brinono.cgate.sys.AccessContext;

import java.util.StringTokenizer;

/**
 * This class implements a telnet "net syncstop" command to stop
 * an explicit synchronisation of the model to the actual network units
 * on the cbus.
 */
public final class NetSyncStopCommand extends Command {

//------------------------------------------------------------------------------
// CONSTRUCTOR
//------------------------------------------------------------------------------

  /**
   * Constructor creates a new command object for the
   * "net syncstop" telnet command.
   */
  public NetSyncStopCommand() {
    accessChecker = new AccessLevel( 4 );
    name = "Synchronize a network";
    setHelp( new String[] {  "syntax: NET SYNCSTOP <net-address>",
                             "Stop any current sync on a network.",
                             " <net-address> is a valid network address."} );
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
   * @param ctx the AccessContext in which this command is occurring.
   * @param cmdTokens the extra tokens besides the comamnd arguments
   * @param resp The Response object to be used to return all
   *             output from this command.
   * @return always false
   */
  @Override
  protected final boolean execute( AccessContext ctx, StringTokenizer cmdTokens, Response resp )
  {
    EntityList objects;


    // Check the arguments
    try {
      // The address is looked up with lookupObjects, so it may name any object. Anything that is
      // not a network gets a 401 below.
      objects = lookupObjects( nextArgument( cmdTokens ), resp, "<net-address>", ctx, false, null );

      checkNoExtraTokens( cmdTokens, resp );
    } catch( Command.ArgException e ) {
      return false;
    }

    // Create a listener to hear responses
    ResponseListener listener = new ResponseListener( resp );

    // Only the first object found is used. An empty result would make get(0) throw, since
    // lookupObjects is relied on to have rejected it.
    ManagedObject object = objects.get( 0 );
    if( object instanceof CBusBaseNetwork ) {
      CBusBaseNetwork cbusNet = (CBusBaseNetwork)object;
      // stopSync returns false when the stop fails, and that gives a 408 instead of OK.
      if( cbusNet.stopSync( listener ) ) {
        sendOk( resp );
      } else {
        resp.setPendingReply( 408, "Sync stop failed" );
      }
    } else {
      resp.setPendingReply( 401, null );
    }

    return false;
  }
}
