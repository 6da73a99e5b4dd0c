package unnamed;

import com.brinono.cgate.cbus.pp.PPException;
import com.brinono.cgate.cmd.Command;
import com.brinono.cgate.cmd.Response;
import com.brinono.cgate.sys.AccessContext;

/** Program Unit Command
 **/
final public class ProgramUnitCommand extends ListFilterCommand
{
    /** Execute 
     *  @param ac AccessContext
     *  @param st String Tokenizer (pre-positioned after command name)
     *  @param r Response
     **/
    @Override
    protected final boolean execute(final AccessContext ac, java.util.StringTokenizer st, final Response r)
    {
	//
	// Get the program session and source address
	//
	String progName;
	String friendlyDeviceName;
	java.util.ArrayList cmds;
	try
	{
	    // requireString reports the missing argument itself, so the catch only returns.
	    progName = requireString(nextArgument(st), r, "<prog-name>");
	    friendlyDeviceName = requireString(nextArgument(st), r, "<source-address>"); 
	    cmds = splitArguments(st);
	}
	catch(Command.ArgException e)
	{
	    return(false);
	}

	//
	// Was the ALL flag specified ? If it was, remove it before passing
	// the command arguments on
	//
	boolean allFlag = consumeAllKeyword(cmds);

	//
	// Get the program session identified by the user
	//
	UnitMemory m;
	if ((m = ProgramSessions.find(progName)) == null)
	{
	    r.setPendingReply(408, "Programming session not found");
	    return(false);
	}

	//
	// Process the bulk of the command
	//
	ResponseListener response = new ResponseListener(r);
	java.util.ArrayList resp = new java.util.ArrayList();
	try
	{
	    m.load(ac.getPrincipal(), friendlyDeviceName, allFlag, cmds, response, resp, r, ManagedObject.getContext(response));
	    // Collected lines are sent before the OK, and only if load did not throw.
	    sendEachLine(r, resp);
	    sendOk(r);
	}
	catch(PPException pe)
	{
	    r.setPendingReply(408, pe.getMessage());
	}

	return(false);
    }
}
