/*
 * Sets or reads the clock time on each clock application an argument resolves to. The arguments
 * are positional: an application, then an optional time string, then an optional integer ds-flag.
 * If these are omitted, the time stays null and the ds-flag stays 0xFF, and both are passed to
 * setTime as they stand. The string setTime returns is sent back in the reply. Argument errors end
 * the command before any object is touched, and failures are reported for each object.
 */
package com.brinono.cgate.cbus.app.clock;

import com.brinono.cgate.cmd.Command;
import com.brinono.cgate.cmd.Command.ArgException;
import com.brinono.cgate.cmd.Response;
import com.brinono.cgate.sys.AccessContext;
import com.brinono.cgate.sys.expose.MethodException;
import com.brinono.cgate.sys.expose.MethodParameterException;

import java.util.Enumeration;
import java.util.StringTokenizer;

import unnamed.AccessLevel;
import unnamed.EntityList;
import unnamed.ManagedObject;

class ClockTimeCommand extends Command {
	public ClockTimeCommand() {
		accessChecker = new AccessLevel(3);
		name = "Set or get the time for this network";
	}
	@Override
	protected final boolean execute(AccessContext con, StringTokenizer t, Response rsp) {
		String app;
		EntityList l;
		String time = null;
		// Used only when no ds-flag token follows the time.
		int dsFlag = 0xFF;
		try {
			app = nextArgument(t);
			l = resolveObjects(app, rsp, "<application>", con);
			if (t.hasMoreTokens()) {
				time = requireString(nextArgument(t), rsp, "<time>");
			}
			// A ds-flag can only be given after a time, because the tokens are read in order: a
			// single extra token is always taken as the time.
			if (t.hasMoreTokens()) {
				dsFlag = requireIntegerArg(nextArgument(t), rsp, "<ds-flag>");
			}
			checkNoExtraTokens(t, rsp);
		} catch (ArgException e) {
			return false;
		}
		for (Enumeration e = l.events.elements(); e.hasMoreElements(); ) {
			ManagedObject mo = (ManagedObject)e.nextElement();
			if (mo instanceof CBusClockApplication == false) {
				rsp.setPendingReply(402, app);
			}
			else {
				CBusClockApplication ca = (CBusClockApplication)mo;
				try {
					// The outcome of setTime is what gets reported. Parameter errors and
					// number-format errors both get a 405 reply, and other method failures get a
					// 408 reply, each with the exception message appended.
					String result = ca.setTime(time, dsFlag, rsp.createResultInfo());
					rsp.setPendingReply(231, "Time set to: " + result);
				} catch (MethodParameterException ex) {
					rsp.setPendingReply(405, app + " (" + ex.getMessage() + ")");
				} catch (MethodException ex) {
					rsp.setPendingReply(408, app + " (" + ex.getMessage() + ")");
				} catch (NumberFormatException ex) {
					rsp.setPendingReply(405, app + " (" + ex.getMessage() + ")");
				}
			}
		}
		// Returns false on every path.
		return false;
	}
}
