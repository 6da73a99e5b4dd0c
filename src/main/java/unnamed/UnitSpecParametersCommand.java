/*
 * Loads the unit specification named by the first token, copies its parameters into a Castor
 * Parameters object, and marshals that as XML between a 343 and a 344 reply. A missing token gives
 * 400.
 */
package unnamed;

import com.brinono.cgate.cbus.pp.unitspec.Param;
import com.brinono.cgate.cbus.pp.unitspec.Parameters;
import com.brinono.cgate.cmd.Response;
import com.brinono.cgate.sys.AccessContext;

import java.io.IOException;

import org.exolab.castor.xml.MarshalException;
import org.exolab.castor.xml.Marshaller;
import org.exolab.castor.xml.ValidationException;

/** Unit Specification Parameters Command 
 **/
final public class UnitSpecParametersCommand extends ListFilterCommand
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

	String specName = st.nextToken();
	try
	{
	    UnitSpec spec;
	    // The spec is loaded fresh and is not attached to any programming session.
	    spec = UnitSpecLoader.loadSpecification(specName);

	    //
	    // Convert the parameters to one that can be written, then do it
	    //
	    java.util.Iterator i = spec.getParams();
	    Parameters params = new Parameters();
	    while(i.hasNext())
		params.addParam((Param) i.next());

	    // Because 343 is set before marshalling, a marshalling failure yields 343, then 444, then
	    // still the 344 below.
	    r.setPendingReply(343, "Begin XML Snippet");

	    try
	    {
		Marshaller m = new Marshaller(r.getBufferWriter());
		// Validation is off, namespaces are suppressed and the encoding is UTF-8, as in
		// ReadParameterCommand's list output.
		m.setValidation(false);
		m.setSuppressNamespaces(true);
		m.setEncoding("utf-8");
		m.marshal(params);
		// The buffer is flushed only when marshal completes.
		r.flushBuffer();
	    }
	    catch(MarshalException mfe)
	    {
		r.setPendingReply(444, "XML creation failed: " + mfe.getMessage());
	    }
	    catch(ValidationException vfe)
	    {
		r.setPendingReply(444, "XML creation failed: " + vfe.getMessage());
	    }
	    catch(IOException ioe)
	    {
		r.setPendingReply(444, "XML creation failed: " + ioe.getMessage());
	    }

	    r.setPendingReply(344, "End XML Snippet");
	}
	catch(Exception e)
	{
	    // Load failures and any other exception from this block become a 408 carrying the
	    // exception message.
	    r.setPendingReply(408, e.getMessage());
	}

	return(false);
    }
}
