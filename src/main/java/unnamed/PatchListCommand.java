/*
 * Lists the firmware patches available for a unit. The address is resolved to a CBusUnit or a
 * Unit, and that unit's type, firmware version and catalog number are passed to
 * PatchSet.findPatches. The result is sent either as 327 lines, one per patch, or as a Castor XML
 * document framed by 343 and 344 replies. A third argument of nofilter turns the filter flag off;
 * any other third token leaves it on.
 */
package unnamed;

import com.brinono.cgate.cbus.core.CBusUnit;
import com.brinono.cgate.cbus.pp.PPException;
import com.brinono.cgate.cbus.pp.patch.PatchException;
import com.brinono.cgate.cbus.pp.patchinfo.Patch;
import com.brinono.cgate.cbus.pp.patchinfo.Patches;
import com.brinono.cgate.cmd.Response;
import com.brinono.cgate.sys.AccessContext;
import com.brinono.cgate.tag.model.Unit;

import java.util.Enumeration;
import java.util.StringTokenizer;

import org.exolab.castor.xml.Marshaller;

public final class PatchListCommand extends ListFilterCommand
{
	@Override
	protected final boolean execute (final AccessContext ac, final StringTokenizer st, final Response rsp)
	{
		// At least two tokens, the address and the output type, must be present before any token
		// is consumed.
		if (st.countTokens() < 2)
		{
			this.sendError (rsp, "not enough arguments to command");
			return false;
		}
		final String addr = st.nextToken();
		final String xmlFormat = st.nextToken();
		int mode;
		// The output type is matched without regard to case; mode 1 means XML and mode 0 means the
		// line list.
		if (xmlFormat.equalsIgnoreCase ("xml"))
		{
			mode = 1;
		}
		else
		{
			if (!xmlFormat.equalsIgnoreCase ("list"))
			{
				this.sendError (rsp, "bad output type, must be either list or xml");
				return false;
			}
			mode = 0;
		}
		boolean filter = true;
		if (st.hasMoreTokens())
		{
			final String filterString = st.nextToken();
			if (filterString.equalsIgnoreCase ("nofilter"))
			{
				filter = false;
			}
		}
		String catalogNo = null;
		String ver = null;
		String desc = null;
		Object obj = null;
		try
		{
			obj = UnitMemory.findUnitObject (ac.getPrincipal(), addr);
		}
		catch (final PPException e)
		{
			rsp.setPendingReply (401, "Bad address");
			return false;
		}
		if (obj instanceof CBusUnit)
		{
			final CBusUnit cb = (CBusUnit) obj;
			ver = cb.getFirmwareVersion();
			desc = cb.getUnitType();
			cb.getPatchVersion();
			catalogNo = cb.getCatalogNumber();
		}
		else
		{
			if (!(obj instanceof Unit))
			{
				rsp.setPendingReply (408, "Unable to resolve unit");
				return false;
			}
			final Unit cb2 = (Unit) obj;
			ver = cb2.getFirmwareVersion();
			desc = cb2.getUnitType();
			catalogNo = cb2.getCatalogNumber();
			cb2.getPatchVersion();
		}
		// Only type and version are required here; a null catalog number still goes on to
		// findPatches.
		if (desc == null || ver == null)
		{
			rsp.setPendingReply (408, "Bad type or version");
			return false;
		}
		PatchSet ps;
		try
		{
			ps = PatchSet.getInstance();
		}
		catch (final PatchException e2)
		{
			rsp.setPendingReply (408, "Can't access patch archive: " + e2.getMessage());
			return false;
		}
		try
		{
			final Patches patches = ps.findPatches (ac.getPrincipal(), desc, ver, catalogNo, filter);
			if (mode != 0)
			{
				rsp.setPendingReply (343, "Begin XML Snippet");
				try
				{
					// XML goes into the reply's buffer, which is flushed afterwards even when
					// marshalling failed.
					final Marshaller marshaller = new Marshaller (rsp.getBufferWriter());
					// Namespaces are left out and validation is off, so the patches object is
					// written as it stands, in UTF-8.
					marshaller.setEncoding ("utf-8");
					marshaller.setSuppressNamespaces (true);
					marshaller.setValidation (false);
					marshaller.marshal (patches);
				}
				catch (final Exception e3)
				{
					// A marshalling error queues a 408 reply, but the buffer is still flushed and
					// the 344 end marker is still sent.
					rsp.setPendingReply (408, "XML Patches output failed: " + e3.getMessage());
				}
				rsp.flushBuffer();
				rsp.setPendingReply (344, "End XML Snippet");
			}
			else
			{
				for (final Enumeration en = patches.enumeratePatch(); en.hasMoreElements(); )
				{
					final Patch pp = (Patch) en.nextElement();
					// Each patch becomes one line of space-separated key=value fields.
					rsp.setPendingReply (327, "Version=" + pp.getPatchVersion() + " Name=" + pp.getPatchFileName() + " Special=" + pp.getPatchSpecial() + " Description=" + pp.getPatchDescription());
				}
			}
		}
		catch (final PatchException e4)
		{
			rsp.setPendingReply (408, e4.getMessage());
		}
		return false;
	}
}
