/*
 * Loads a unit specification file by name into an existing programming session, then applies the
 * spec's defaults and marks end markers. A missing argument ends the command through ArgException
 * without this method setting a reply itself. An unknown session or a load failure gives 408.
 */
package unnamed;

import com.brinono.cgate.cbus.pp.PPException;
import com.brinono.cgate.cmd.Command;
import com.brinono.cgate.cmd.Response;
import com.brinono.cgate.sys.AccessContext;

/** Load Unit Specification Command 
 **/
final public class LoadUnitSpecCommand extends ListFilterCommand
{
    /** Execute 
     *  @param ac AccessContext
     *  @param st String Tokenizer (pre-positioned after command name)
     *  @param r Response
     **/
    @Override
    protected final boolean execute(final AccessContext ac, java.util.StringTokenizer st, final Response r)
    {
	String progName;
	String unitSpec;

	try
	{
	    progName = requireString(nextArgument(st), r, "<prog-name>");
	    unitSpec = requireString(nextArgument(st), r, "<unitspec-file>");
	    // The result is discarded, so any trailing arguments are read and ignored.
	    splitArguments(st);
	}
	catch(Command.ArgException e)
	{
	    return(false);
	}

	UnitMemory m;
	if ((m = ProgramSessions.find(progName)) == null)
	{
	    r.setPendingReply(408, "Programming session not found");
	    return(false);
	}

	try
	{
	    //
	    // Load the specification
	    //
	    UnitSpec spec;
	    spec = UnitSpecLoader.loadSpecification(unitSpec);
	    // Any spec already in the session is replaced with no check, and no lock is refreshed
	    // here.
	    m.spec = spec;
	    // If either step below throws, m.spec keeps the newly loaded spec.
	    m.applyDefaults(spec, null, null);
	    m.markEndMarkers();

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
