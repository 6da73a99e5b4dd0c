package unnamed;

import com.brinono.cgate.cbus.pp.PPBadParameterException;
import com.brinono.cgate.cbus.pp.PPException;
import com.brinono.cgate.cbus.pp.unitspec.Param;
import com.brinono.cgate.cbus.pp.unitspec.Parameters;
import com.brinono.cgate.cmd.Response;
import com.brinono.cgate.sys.AccessContext;

import java.io.IOException;
import java.util.ArrayList;

import org.exolab.castor.xml.MarshalException;
import org.exolab.castor.xml.Marshaller;
import org.exolab.castor.xml.ValidationException;

/** Read Parameter Command 
 **/
final public class ReadParameterCommand extends ListFilterCommand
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

	// With no second token the name becomes "*", which reads and returns every parameter.
	String progName = st.nextToken();
	String paramName = null;
	if (st.hasMoreTokens())
	    paramName = st.nextToken();
	else
	    paramName = "*";

	UnitMemory m;
	if ((m = ProgramSessions.find(progName)) == null)
	{
	    r.setPendingReply(408, "Programming session not found");
	    return(false);
	}

	ResponseListener response = new ResponseListener(r);
	try
	{
	    if (m.spec == null)
		throw(new PPException("No valid unit specification"));

	    // Any read on a session renews its lock so the cleanup thread does not expire it
	    // mid-programming.
	    LockManager.refreshLock(m.address);

	    if (paramName == null)
		throw(new PPBadParameterException("bad parameter"));
	    
	    //
	    // Passed the check, mark the parameter to read and read the unit now
	    //
	    if (paramName.equals("*") == true)
	    {
		java.util.Iterator i = m.spec.getParams();
		if (i == null)
		    throw(new PPException("No valid parameters"));

		// Only a CBusUnit is read from the device; otherwise the values already held in memory are
		// formatted as they stand.
		if (m.unit instanceof com.brinono.cgate.cbus.core.CBusUnit)
		{
		    com.brinono.cgate.cbus.core.CBusUnit dev;
		    dev = (com.brinono.cgate.cbus.core.CBusUnit) m.unit;

		    // Mark the parameters to be read
		    while(i.hasNext())
			m.markParam((Param) i.next(), 0, true, true, false);

		    //
		    // Read only params
		    //
		    boolean readStatic = (m.unit instanceof StatusCheck) ? false : true;

		    //
		    // Read settings from the unit to the memory based on the current spec
		    //
		    m.readUnit(dev, readStatic, response, ManagedObject.getContext(response));
		}

		//
		// Write back to the response
		//
		i = m.spec.getParams();
		// One scratch list is shared by every formatParam call in this loop.
		Parameters params = new Parameters();
		ArrayList temp = new ArrayList();
		while(i.hasNext())
		{
		    Param p = (Param) i.next(); 
		    params.addParam(p);
		    p.setCurrentValue(m.formatParam(p, 0, temp));
		}

		try
		{
		    // The 344 marker sits inside the try, so a marshalling failure leaves the 343 snippet
		    // unclosed and follows it with a 444.
		    r.setPendingReply(343, "Begin XML snippet");
		    Marshaller m2 = new Marshaller(r.getBufferWriter());
		    m2.setValidation(false);
		    m2.setSuppressNamespaces(true);
		    m2.setEncoding("utf-8");
		    m2.marshal(params);
		    r.flushBuffer();
		    r.setPendingReply(344, "End XML snippet");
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
	    }
	    else
	    {
		// An unknown name raises PPBadParameterException, which maps to 460 rather than the 408
		// used for other programming errors.
		Param p = m.spec.getParam(paramName);
		if (p == null)
		    throw(new PPBadParameterException("Bad parameter"));
		
		//
		// Passed the check, mark the parameter to read and read the unit now
		//
		if (m.unit instanceof com.brinono.cgate.cbus.core.CBusUnit)
		{
		    com.brinono.cgate.cbus.core.CBusUnit dev;
		    dev = (com.brinono.cgate.cbus.core.CBusUnit) m.unit;

		    // Mark the parameters to be read
		    m.markParam(p, 0, true, true, false);

		    //
		    // Read only params
		    //
		    boolean readStatic = (m.unit instanceof StatusCheck) ? false : true;

		    //
		    // Read settings from the unit to the memory based on the current spec
		    //
		    m.readUnit(dev, readStatic, response, ManagedObject.getContext(response));
		}
		// The value is formatted even when no device read happened, reflecting the session's
		// memory.
		p.setCurrentValue(m.formatParam(p, 0, new ArrayList()));

		try
		{
		    r.setPendingReply(343, "Begin XML snippet");
		    Marshaller m2 = new Marshaller(r.getBufferWriter());
		    m2.setValidation(false);
		    // Unlike the "*" branch, namespaces are not suppressed and no encoding is set for a
		    // single parameter.
		    m2.marshal(p);
		    r.flushBuffer();
		    r.setPendingReply(344, "End XML snippet");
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
	    }
	}
	catch(PPBadParameterException pbpe)
	{
	    // This catch must stay before the PPException one, or the 460 path would never be reached.
	    r.setPendingReply(460, pbpe.getMessage());
	}
	catch(PPException pe)
	{
	    r.setPendingReply(408, pe.getMessage());
	}

	return(false);
    }
}
