package unnamed;

import com.brinono.cgate.cbus.core.CBusUnitSpecException;
import com.brinono.cgate.cbus.core.CBusUnitSpecification;
import com.brinono.cgate.cmd.Response;
import com.brinono.cgate.sys.AccessContext;

import java.util.StringTokenizer;

/**
* This class implements a telnet "reload catalog" command that instructs
* the server to reload the CBus UnitSpecification catalog.<p>
*
*/
public final class ReloadCatalogCommand extends ListFilterCommand {
  
//------------------------------------------------------------------------------
// INTERFACE METHODS
//------------------------------------------------------------------------------

  @Override
  protected final boolean execute( AccessContext ctx, StringTokenizer cmdTokens, Response resp ) {

  // Attempt to reload the catalog
    try {
        // The 408 carries the exception message, so the client sees why the reload failed.
        CBusUnitSpecification.reloadCatalog();
        // OK is sent only after reloadCatalog returns without throwing.
        sendOk( resp );
    } catch( CBusUnitSpecException e ) {
        resp.setPendingReply( 408, "Catalog reload failed: " + e.getMessage() );
    }
    
    return false;
  }

}
