/*
 * Reads parameter values from an open programming session. With a session id and a parameter name
 * it sends one 315 name=value reply, and with * it does this for every parameter in the session's
 * unit spec. A failed parameter gets 461 for a PPArrayIndexException, 460 for a
 * PPBadParameterException and 408 for any other PPException. Extra lines collected by getParam
 * follow as 462 replies.
 */
package unnamed;

import com.brinono.cgate.cbus.pp.PPArrayIndexException;
import com.brinono.cgate.cbus.pp.PPBadParameterException;
import com.brinono.cgate.cbus.pp.PPException;
import com.brinono.cgate.cbus.pp.unitspec.Param;
import com.brinono.cgate.cmd.Response;
import com.brinono.cgate.sys.AccessContext;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.StringTokenizer;

public final class ParamGetCommand extends ListFilterCommand
{
	@Override
	protected final boolean execute (final AccessContext ac, final StringTokenizer st, final Response rsp)
	{
		if (st == null)
		{
			rsp.setPendingReply (400, null);
			return false;
		}
		if (st.hasMoreTokens())
		{
			final String nameId = st.nextToken();
			if (st.hasMoreTokens())
			{
				final String s = st.nextToken();
				UnitMemory pp;
				if ((pp = ProgramSessions.find (nameId)) == null)
				{
					rsp.setPendingReply (408, "Programming session not found");
					return false;
				}
				final ResponseListener rl = new ResponseListener (rsp);
				final ArrayList lines = new ArrayList();
				// Only the exact token * selects all parameters; any other token goes to getParam
				// as a single name.
				if (s.equals ("*"))
				{
					UnitSpec spec;
					// A session with no unit spec, or a spec with no parameter iterator, gets 460,
					// the same reply as an unknown parameter.
					if ((spec = pp.spec) == null)
					{
						rsp.setPendingReply (460, "Parameter not found");
						return false;
					}
					final Iterator plist;
					if ((plist = spec.getParams()) == null)
					{
						rsp.setPendingReply (460, "Parameter not found");
						return false;
					}
					while (plist.hasNext())
					{
						final Param ppo = (Param) plist.next();
						final String name = ppo.getName();
						// A failure on one parameter queues its error reply and the loop goes on
						// to the next, so a * listing can mix values and errors.
						try
						{
							final String s2 = pp.getParam (name, rl, lines, ManagedObject.getContext (rl));
							rsp.setPendingReply (315, name + "=" + s2);
						}
						catch (final PPArrayIndexException ae)
						{
							rsp.setPendingReply (461, ae.getMessage());
						}
						catch (final PPBadParameterException ae2)
						{
							rsp.setPendingReply (460, ae2.getMessage());
						}
						catch (final PPException ae3)
						{
							rsp.setPendingReply (408, ae3.getMessage());
						}
					}
				}
				else
				{
					try
					{
						final String s2 = pp.getParam (s, rl, lines, ManagedObject.getContext (rl));
						rsp.setPendingReply (315, s + "=" + s2);
					}
					catch (final PPArrayIndexException ae4)
					{
						rsp.setPendingReply (461, ae4.getMessage());
					}
					catch (final PPBadParameterException ae5)
					{
						rsp.setPendingReply (460, ae5.getMessage());
					}
					catch (final PPException ae6)
					{
						rsp.setPendingReply (408, ae6.getMessage());
					}
				}
				// The lines list is shared by every getParam call, so its 462 lines come after all
				// the 315 replies.
				sendEachLine (rsp, lines);
				return false;
			}
			rsp.setPendingReply (400, null);
			return false;
		}
		else
		{
			rsp.setPendingReply (400, null);
		}
		return false;
	}
}
