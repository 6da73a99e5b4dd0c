/*
 * Reports four fields of the unit catalog as separate 133 replies. If
 * CBusUnitSpecification.getInstance or a later call throws CBusUnitSpecException, a 408 reply
 * carrying the exception message is sent instead.
 */
package unnamed;

import com.brinono.cgate.cbus.core.CBusUnitSpecException;
import com.brinono.cgate.cbus.core.CBusUnitSpecification;
import com.brinono.cgate.cmd.Response;
import com.brinono.cgate.sys.AccessContext;

import java.util.StringTokenizer;

public final class CatalogInfoCommand extends ListFilterCommand
{
	@Override
	protected final boolean execute (final AccessContext ac, final StringTokenizer st, final Response rsp)
	{
		try
		{
			final UnitCatalog uc = CBusUnitSpecification.getInstance();
			// Each field is read through getCatalog again and sent as its own key=value line, in
			// the order SpecVersion, Author, Status, ApprovalDate.
			rsp.setPendingReply (133, "SpecVersion=" + uc.getCatalog().getFileVersion());
			rsp.setPendingReply (133, "Author=" + uc.getCatalog().getAuthor());
			rsp.setPendingReply (133, "Status=" + uc.getCatalog().getStatus());
			rsp.setPendingReply (133, "ApprovalDate=" + uc.getCatalog().getApprovalDate());
		}
		catch (final CBusUnitSpecException e)
		{
			rsp.setPendingReply (408, "Error retrieving catalog information: " + e.getMessage());
		}
		return false;
	}
}
