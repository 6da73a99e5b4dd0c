package unnamed;

import com.brinono.cgate.cmd.Response;
import com.brinono.cgate.sys.AccessContext;

/** Get Unit Catalog Command 
 **/
final public class GetUnitCatalogCommand extends ListFilterCommand
{
    /** Execute 
     *  @param ac AccessContext
     *  @param st String Tokenizer (pre-positioned after command name)
     *  @param r Response
     **/
    @Override
    protected final boolean execute(final AccessContext ac, java.util.StringTokenizer st, final Response r)
    {
	try
	{
	    UnitCatalog uc;
	    // A null catalog is reported once with 408, and the XML markers are never sent.
	    if ((uc = com.brinono.cgate.cbus.core.CBusUnitSpecification.getUnitCatalog()) == null)
	    {
	      r.setPendingReply(408, "No unit catalog available");
	      return(false);
	    }

	    // The 343 and 344 lines bracket the raw XML, which is written straight to the writer and
	    // must be flushed before the closing marker.
	    r.setPendingReply(343, "Begin XML Snippet");
	    uc.write(r.getBufferWriter());
	    r.flushBuffer();
	    r.setPendingReply(344, "End XML Snippet");
	}
	catch(Exception e)
	{
	    r.setPendingReply(408, "get unit catalog failed " + e.getMessage());
	}

	return(false);
    }
}
