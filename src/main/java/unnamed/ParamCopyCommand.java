/*
 * Copies parameter values from one unit to another through a temporary programming session created
 * under the given lock name. The listed parameters are loaded from the source address, saved to
 * the destination, and an ok reply follows; a PPException gives 408. The session is removed
 * afterwards whether or not the copy succeeded.
 */
package unnamed;

import com.brinono.cgate.cbus.pp.PPException;
import com.brinono.cgate.cmd.Command.ArgException;
import com.brinono.cgate.cmd.Response;
import com.brinono.cgate.sys.AccessContext;

import java.util.ArrayList;
import java.util.StringTokenizer;

public final class ParamCopyCommand extends ListFilterCommand
{
	@Override
	protected final boolean execute (final AccessContext ac, final StringTokenizer st, final Response rsp)
	{
		String cid = null;
		String fromAddr = null;
		String toAddr = null;
		ArrayList params = null;
		try
		{
			// Each requireString throws ArgException when an argument is missing, and the handler
			// returns without queuing any reply of its own.
			cid = this.requireString (this.nextArgument (st), rsp, "<lock-name>");
			fromAddr = this.requireString (this.nextArgument (st), rsp, "<source-address>");
			toAddr = this.requireString (this.nextArgument (st), rsp, "<destination-address>");
			params = this.splitArguments (st);
		}
		catch (final ArgException e)
		{
			return false;
		}
		consumeAllKeyword (params);
		final UnitMemory pp = ProgramSessions.createTemp (cid, ac.getPrincipal());
		if (pp == null)
		{
			rsp.setPendingReply (408, "Could not create PP session");
			return false;
		}
		final ResponseListener rl = new ResponseListener (rsp);
		try
		{
			pp.load (ac.getPrincipal(), fromAddr, true, params, rl, null, rsp, ManagedObject.getContext (rl));
			// Save runs only after load returns without a PPException, so a failed load never
			// writes to the destination.
			pp.save (ac.getPrincipal(), toAddr, params, rl, rsp, ManagedObject.getContext (rl));
			this.sendOk (rsp);
		}
		catch (final PPException e2)
		{
			rsp.setPendingReply (408, e2.getMessage());
			return false;
		}
		finally
		{
			ProgramSessions.remove (pp.label);
		}
		return false;
	}
}
