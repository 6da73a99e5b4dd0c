/*
 * Takes a unit type and a unit address, asks CBusUnitSpecification for matching catalog numbers,
 * and sends each match as its own 133 reply line. When there are no matches it sends a single 408
 * instead. A missing token gives 400.
 */
package unnamed;

import com.brinono.cgate.cmd.Response;
import com.brinono.cgate.sys.AccessContext;

import java.util.Enumeration;
import java.util.Vector;

/** List Catalog Numbers Command 
 **/
final public class ListCatalogNumbersCommand extends ListFilterCommand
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

	String tUnitType = null;
	String tUnitAddress = null;
	if (st.hasMoreTokens())
	    tUnitType = st.nextToken();
	else
	{
	    r.setPendingReply(400, null);
	    return(false);
	}

	if (st.hasMoreTokens())
	    tUnitAddress = st.nextToken();
	else
	{
	    r.setPendingReply(400, null);
	    return(false);
	}

	// List available catalog numbers
	Vector matches = com.brinono.cgate.cbus.core.CBusUnitSpecification.findCatalogNumbers(tUnitType, tUnitAddress);
	// For example, three matches give three 133 lines in Vector order, while an empty Vector gives
	// one 408 line.
	if (matches.size() <= 0)
	    r.setPendingReply(408, "No matching catalog numbers");
	else
	{
	    Enumeration e2 = matches.elements();
	    while(e2.hasMoreElements())
		r.setPendingReply(133, e2.nextElement().toString());
	}

	return(false);
    }
}
