/*
 * Replies 301 with the patch version from the PatchSet instance. When the first token is "debug",
 * in any case, it also writes the PatchSet's string form into the response buffer.
 */
package unnamed;

import com.brinono.cgate.cmd.Response;
import com.brinono.cgate.sys.AccessContext;

import java.io.Writer;

/** Version Command 
 **/
final public class VersionCommand extends ListFilterCommand
{
    /** Execute 
     *  @param ac AccessContext
     *  @param st String Tokenizer (pre-positioned after command name)
     *  @param r Response
     **/
    @Override
    protected final boolean execute(final AccessContext ac, java.util.StringTokenizer st, final Response r)
    {
	boolean debug = false;
	// Only the first token is checked, and any others are ignored.
	if (st.hasMoreTokens() == true)
	{
	    String v = st.nextToken();
	    if (v.equalsIgnoreCase("debug") == true)
		debug = true;
	}

	try
	{
	    PatchSet ps = PatchSet.getInstance();
	    
	    r.setPendingReply(301, "version=" + ps.patchVersion);
	    if (debug == true)
	    {
		Writer w;
		w = r.getBufferWriter();
		w.write(ps.toString());
		r.flushBuffer();
	    }
	}
	catch(Exception e)
	{
	    // Failures from getInstance or from writing the buffer become a 408.
	    r.setPendingReply(408, e.getMessage());
	}

	return(false);
    }
}
