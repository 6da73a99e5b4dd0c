package unnamed;

import com.brinono.cgate.cbus.core.CBusBaseNetwork;
import com.brinono.cgate.cbus.core.CBusNetworkException;
import com.brinono.cgate.cbus.core.CBusUnit;
import com.brinono.cgate.cmd.Command;
import com.brinono.cgate.cmd.Response;
import com.brinono.cgate.sys.AccessContext;

import java.util.List;
import java.util.StringTokenizer;

/**
 * This class implements a telnet "net syncnew" command to get info for
 * units added since last sync.<p>
 *
 */
public final class NetSyncNewCommand extends Command {

//------------------------------------------------------------------------------
// CONSTRUCTOR
//------------------------------------------------------------------------------

  /**
   * Public constructor creates a new command object for the
   * "net syncnew" telnet command.
   */
  public NetSyncNewCommand() {
    accessChecker = new AccessLevel( 4 );
    name = "Find and get details of new units on this network";
    setHelp( new String[] {  "syntax: NET SYNCNEW <net-address> [<unit-no]",
                             "Find the details of units added to the network since last sync operation.",
                             " <net-address> is a valid network address.",
                             " <unit-no> (optional) is a unit number to test on this network"} );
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
    List nets;
    int unitAddr;

    // Check the arguments
    try {
      nets = resolveNetworks( nextArgument( cmdTokens ), resp, "<network>", ctx);
      if (nets.size() == 0) {
        resp.setPendingReply( 401, null );
        return false;
      }

      // Exactly one network is required, because unit numbers only mean something within a single
      // network.
      if (nets.size() > 1) {
        resp.setPendingReply( 401, null );
        return false;
      }

      // The optional unit number must be 0-255. It is treated as absent when unitAddr is below 0,
      // which is how the rest of the method chooses between testing one unit and scanning the
      // whole network. The label "<retries>" only shows in error text.
      unitAddr = checkIntegerRange( nextArgument( cmdTokens ), resp, "<retries>", 0, 255, false );

      checkNoExtraTokens( cmdTokens, resp );
    } catch( Command.ArgException e ) {
      return false;
    }

    // Create a listener to report progress to the client
    ResponseListener listener = new ResponseListener( resp );
    CBusBaseNetwork cbusNet = (CBusBaseNetwork)nets.get( 0 );

    // A unit already in the model is refused here before any bus traffic is sent.
    if ((unitAddr >= 0) && (cbusNet.getUnit(unitAddr) != null)) {
        resp.setPendingReply( 408, "Unit already in model");
        return false;
    }

    // Create a new MMIRecovery object
    MmiRecovery mmi = new MmiRecovery( cbusNet );

    // Request the installation MMI
    FileTypes types;
    try {
      // The installation MMI is requested once for both paths: it is the only source of the types
      // used to check one address and to scan every address.
      types = mmi.requestMmiRepeated( ctx.getTrace(),
              5,
              listener,
              false );

    } catch( CBusNetworkException e ) {
      resp.setPendingReply( 408, "Installation MMI failure:" + e.getMessage() );
      return false;
    }

    // Handle testing for a specific address
    if(unitAddr >= 0) {
      // Check there is a unit at the specified address
      if( !types.hasUnit(unitAddr) ) {
        resp.setPendingReply( 408, "Unit at given address not found" );
        return false;
      }

      // Report the unit was found
      listener.setLabel( "unit found" );

      // Check there are no other units at this address
      for( int c =0; c<3; c++ ) {
        // Cancellation is checked before each poll, so a stop request ends the duplicate test
        // within one poll.
        if( listener.isHidden() ) {
          resp.setPendingReply( 408, "Stopped" );
          return false;
        }

        // Poll the specified address
        listener.setLabel( "duplicate test " + Integer.toString( c+1 ) + "/3" );
        PollCommand pollCmd = new PollCommand();
        // Each of the three polls uses a different second value, 128, 129 and 130.
        pollCmd.setTarget(unitAddr, c+128);
        pollCmd.context = ctx.getTrace();
        pollCmd.setNetwork( cbusNet );
        pollCmd.setRetryOverride( 2 );
        pollCmd.setCollectReplies( true );
        // With 2 retries and a 2000 timeout per poll, the three polls can take some seconds.
        pollCmd.setTimeout( 2000 );
        try {
          pollCmd.send();
        } catch( Exception e ) {
          resp.setPendingReply( 408, " Send failed: " + e.getMessage() );
          return false;
        }

        // Check for multiple responses
        if( pollCmd.getReplyCount()> 1 ) {
          // Activate group for specified unit address
          cbusNet.unitStates.setGroupOn(unitAddr,true);
          // On more than one reply, the group is left on and the unit is marked duplicate. The
          // group is switched off only after all three polls pass.
          cbusNet.unitStates.setGroupOn(unitAddr, true);

          resp.setPendingReply( 408, "Duplicate units at address " + Integer.toString( unitAddr ) );
          return false;
        }
      }

      // Deactivate group for specified unit address again
      cbusNet.unitStates.setGroupOn(unitAddr,false);
      listener.setLabel( "no duplicate found" );

      // Identify the unit to get the info
      listener.setLabel( "identifying unit" );
      
      try {        
        cbusNet.reidentifyUnit( ctx.getTrace(), unitAddr );
      } catch( CBusNetworkException e ) {
        resp.setPendingReply( 408,
			"Identify failed for unit at address " + Integer.toString( unitAddr ) +
			" " + e.getMessage() );
        return false;
      }

      CBusUnit unit;
      unit = cbusNet.getUnit(  unitAddr );
      if (unit == null) {
        resp.setPendingReply( 408, "Can't create unit at address " + Integer.toString( unitAddr ) );
        return false;
      }
      
	String version = unit.getVersion(); 
	String unitType = unit.getUnitType();
	String serial = unit.getSerial();
	if (serial == null)
		serial = "{none}";

        // Sends 303 with the identified type, version and serial; a missing serial is shown as
        // {none}.
        resp.setPendingReply( 303,
                "New Unit Found: address=" + Integer.toString( unitAddr ) +
                " type=" + unitType +
                " version=" +  version + 
                " serial=" +  serial);
        return false;    
    }

    // Scan the entire network
    int n = 0;
    // The full scan covers every address up to getMaxUnits. n counts duplicates and identify
    // attempts, so "No new units found" is sent only when neither happened.
    for( int address=0; address<CBusBaseNetwork.getMaxUnits(); address++ ) {

     // Duplicate addresses are reported and skipped before the new-unit check, so a duplicate
     // address is never identified.
     if (types.isDuplicate( address )) {
      // Skip addresses without a unit in the model whose group flag is set
      if (cbusNet.getUnit( address ) == null &&
          cbusNet.unitStates.groups[address].flag) {
        continue;
      }

     // Duplicates found
      cbusNet.setGroupLevel( address, types.entries[address] );
      cbusNet.unitStates.setGroupOn( address, true );

      resp.setPendingReply( 303,
                "Duplicate Units Found: address=" + Integer.toString( address ) );

      n++;
      continue;
	}

      // If the unit doesn't exist, and is possibly there, check address
      if (types.hasUnit(address) &&
          (cbusNet.getUnit( address ) == null ? true : ( cbusNet.getUnit( address ).isState(4) ))) {             
        n ++;
        try {
          cbusNet.reidentifyUnit( ctx.getTrace(), address );

          CBusUnit unit;
          unit = cbusNet.getUnit( address );
          if (unit != null) {
            String version =  unit.getVersion(); 
	    String unitType = unit.getUnitType();
	    String serial = unit.getSerial();
	    if (serial == null)
		serial = "{none}";

            resp.setPendingReply( 303,
            "New Unit Found: address=" + Integer.toString( address ) +
            " type=" + unitType +
            " version=" +  version + 
            " serial=" +  serial);
          } else {
            resp.setPendingReply( 408, "Can't create unit at address " + Integer.toString( address ) );
            // A unit that cannot be created ends the whole scan, while an identify failure only
            // reports and goes on to the next address.
            return false;
          }
        } catch( CBusNetworkException e ) {
          resp.setPendingReply( 408,
                  "Identify failed for unit at address " + Integer.toString( address ) );          
        }                
      }
   }
   
   if (n == 0)
      resp.setPendingReply( 408,"No new units found");

   return false;
 }
}
