package unnamed;

import com.brinono.cgate.cmd.Response;
import com.brinono.cgate.sys.AccessContext;

import java.util.Enumeration;
import java.util.Hashtable;

/** List Locks Operation 
 **/
final public class ListLocksCommand extends ListFilterCommand
{
    /** Execute 
     *  @param ac AccessContext
     *  @param st String Tokenizer (pre-positioned after command name)
     *  @param r Response
     **/
    @Override
    protected final boolean execute(final AccessContext ac, java.util.StringTokenizer st, final Response r)
    {
	Hashtable t = LockManager.getLocks();
	// A null or empty table both report 122 rather than an error.
	if ((t == null) || (t.size() <= 0))
	    r.setPendingReply(122, "no open locks");
	else
	{
	    for(Enumeration e = t.elements(); e.hasMoreElements();)
	    {
		LockEntry en = (LockEntry) e.nextElement();
		r.setPendingReply(121, "name=" + en.getName() + " address=" + en.getAddress());
	    }
	}

	return(false);
    }
}
