/*
 * Parses a programming session name, unit type, firmware version and an optional catalogue number,
 * then builds a fresh unit specification inside that session's UnitMemory. A missing required
 * token gives 400. An unknown session, a session that already has a spec, or a failed load gives
 * 408. Every path returns false.
 */
package unnamed;

import com.brinono.cgate.cbus.pp.PPException;
import com.brinono.cgate.cmd.Response;
import com.brinono.cgate.sys.AccessContext;

/** Create Unit Command **/
final public class CreateUnitCommand extends ListFilterCommand
{
    /** Execute 
     *  @param ac AccessContext
     *  @param st String Tokenizer (pre-positioned after command name)
     *  @param r Response
     **/
    @Override
    protected final boolean execute(final AccessContext ac, java.util.StringTokenizer st, final Response r)
    {
	if (st == null)
	{
	    r.setPendingReply(400, null);
	    return(false);
	}

	if (st.hasMoreTokens() == false)
	{
	    r.setPendingReply(400, null);
	    return(false);
	}
	String progName = st.nextToken();

	String tUnitType = null;
	if (st.hasMoreTokens())
	    tUnitType = st.nextToken();
	else
	{
	    r.setPendingReply(400, null);
	    return(false);
	}

	String tUnitVersion = null;
	if (st.hasMoreTokens())
	    tUnitVersion = st.nextToken();
	else
	{
	    r.setPendingReply(400, null);
	    return(false);
	}

	// The catalogue number is optional and stays null when omitted.
	String tCatalogueNumber = null;
	if (st.hasMoreTokens())
	    tCatalogueNumber = st.nextToken();

	UnitMemory m;
	if ((m = ProgramSessions.find(progName)) == null)
	{
	    r.setPendingReply(408, "Programming session not found");
	    return(false);
	}

	try
	{
	    if (m.spec != null)
		throw(new PPException("Unit already exists, can not create new"));
	    
	    // The return value is ignored, so a missing lock does not stop creation.
	    LockManager.refreshLock(m.address);

	    //
	    // Create the new unit spec using the params given
	    //
	    m.firmwareVersion = tUnitVersion;
	    // These identity fields are assigned before the load and are left in place if the load
	    // throws; only spec is reset.
	    m.unitType = tUnitType;
	    m.catalogNumber = tCatalogueNumber;
	    try
	    {
		m.spec = UnitSpecLoader.loadForUnit(tUnitType, tUnitVersion);
		m.reloadDefaults();
		m.markEndMarkers();
	    }
	    catch(PPException pe)
	    {
		// Clearing spec means the check at the top will not reject a later retry on this session.
		m.spec = null;
		throw(new PPException(pe.getMessage()));
	    }

	    //
	    // Ok
	    //
	    sendOk(r);
	}
	catch(PPException pe)
	{
	    r.setPendingReply(408, pe.getMessage());
	}

	return(false);
    }
}
