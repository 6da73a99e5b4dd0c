package unnamed;

import com.brinono.cgate.cmd.Response;
import com.brinono.cgate.sys.AccessContext;
import com.brinono.cgate.tag.TagAddressException;
import com.brinono.cgate.tag.model.PP;
import com.brinono.cgate.tag.model.Unit;

import java.util.Enumeration;
import java.util.StringTokenizer;
import java.util.Vector;

/**
* Implements a telnet "get unit param" command to report the program
* selector parameters of one or more Units.
*/
public final class GetUnitParamCommand extends ListFilterCommand {

//------------------------------------------------------------------------------
// INTERFACE METHODS
//------------------------------------------------------------------------------

  @Override
  protected final boolean execute( AccessContext ctx, StringTokenizer cmdTokens, Response resp ) { 

  // Check for required parameters
    if( !cmdTokens.hasMoreTokens() ) {
      sendBadRequest( resp );
      return false;

    }
    String address = cmdTokens.nextToken();

    if( !cmdTokens.hasMoreTokens() ) {
      sendBadRequest( resp );
      return false;
    }
    String paramName = cmdTokens.nextToken();

  // Locate the tag database
    CGateTagDatabase db = TagDatabaseRegistry.resolveDatabase( ctx.getPrincipal(), address );
    if( db == null ) {
      resp.setPendingReply( 440, "There is no tag database to perform this operation on" );
      return false;
    }

  // Find the unit elements specified by the address
    Vector elements;
    try {
      elements = db.findObjects( address );
    } catch( TagAddressException e ) {
      resp.setPendingReply( 401, e.getMessage() );
      return false;
    }

  // Check for missing elements
    if( elements.size() <= 0 ) {
      resp.setPendingReply( 401, "No matching Unit elements" );
      return false;
    }

  // Scan for units and report their params
    Enumeration enumeration = elements.elements();
    while( enumeration.hasMoreElements() ) {
      
    // Report and skip objects which are not units
      Object obj = enumeration.nextElement();
      // Objects that are not Units get a 401 each but do not stop the scan, so one request can mix
      // 401 lines with 315 parameter lines.
      if( obj instanceof Unit == false ) {
        resp.setPendingReply( 401, "addressed object is not a Unit element" );
        continue;
      }

    // Report any parameter data to client
      reportParams( (Unit)obj, paramName, resp );
    }

    // The command always returns false, whether or not any parameter was reported.
    return false;
  }

//------------------------------------------------------------------------------
// SUPPORT METHODS
//------------------------------------------------------------------------------

  private static void reportParams( Unit unit, String paramName, Response resp ) {

  // Find all the parameters which match the given name
    boolean matchAll = paramName.equals( "*" );
    // Each parameter that matches produces its own 315 line as name=value, in the order returned
    // by getPP.
    PP[] params = unit.getPP();
    int matchCount = 0;
    for( int i = 0; i < params.length; i++ ) {
      // A name of "*" matches every parameter, so each PP of the unit is listed.
      if( matchAll || paramName.equals( params[i].getName() ) ) {
        resp.setPendingReply( 315, params[i].getName() + "=" + params[i].getValue() );
        matchCount ++;
      }
    }

  // Report an error if required
    if( matchCount <= 0 ) resp.setPendingReply( 460, "Parameter not found" );

  }

}
