/*
 * Reads a lock name and a device name and opens a lock through LockManager.openLock, passing the
 * caller's principal as the object name. It replies 200 on success and 425 when openLock returns
 * null. A missing token gives 400.
 */
package unnamed;

import com.brinono.cgate.cmd.Response;
import com.brinono.cgate.sys.AccessContext;

/** Lock Command 
 **/
final public class LockCommand extends ListFilterCommand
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

	String lockName;
	if (st.hasMoreTokens())
	    lockName = st.nextToken();
	else
	{
	    r.setPendingReply(400, null);
	    return(false);
	}

	String deviceName;
	if (st.hasMoreTokens())
	    deviceName = st.nextToken();
	else
	{
	    r.setPendingReply(400, null);
	    return(false);
	}
	
	// openLock returns null for a name already in use, an object that cannot be found, or an
	// object that is already locked.
	if (LockManager.openLock(lockName, ac.getPrincipal(), deviceName) != null)
	    r.setPendingReply(200, null);
	else
	    r.setPendingReply(425, "Lock failed");

	return(false);
    }
}
