/*
 * Runs a refresh request against each clock application an argument resolves to. The one
 * application argument is resolved to objects; any extra token or argument error ends the command
 * before any object is touched. Each object that is a CBusClockApplication has requestRefresh
 * called and gets an OK reply on success. Other objects, and calls that throw, get an error reply
 * naming the argument.
 */
package com.brinono.cgate.cbus.app.clock;

import com.brinono.cgate.cmd.Command;
import com.brinono.cgate.cmd.Command.ArgException;
import com.brinono.cgate.cmd.Response;
import com.brinono.cgate.sys.AccessContext;
import com.brinono.cgate.sys.expose.MethodException;

import java.util.Enumeration;
import java.util.StringTokenizer;

import unnamed.AccessLevel;
import unnamed.EntityList;
import unnamed.ManagedObject;

class ClockRequestRefreshCommand extends Command {
	public ClockRequestRefreshCommand() {
		accessChecker = new AccessLevel(3);
		name = "Send a REQUEST REFRESH command on a network";
		String[] help = {
			"syntax: CLOCK REQUEST_REFRESH app",
			"Sends a REQUEST_REFRESH command on the network."
		};
		setHelp(help);
	}
	@Override
	protected final boolean execute(AccessContext con, StringTokenizer t, Response rsp) {
		String app;
		EntityList l;
		try {
			app = nextArgument(t);
			l = resolveObjects(app, rsp, "<application>", con);
			checkNoExtraTokens(t, rsp);
		} catch (ArgException e) {
			return false;
		}
		// Each resolved object is handled on its own, so a failure on one object does not stop the
		// loop.
		for (Enumeration e = l.events.elements(); e.hasMoreElements(); ) {
			ManagedObject mo = (ManagedObject)e.nextElement();
			if (mo instanceof CBusClockApplication == false) {
				rsp.setPendingReply(402, app);
			}
			else {
				CBusClockApplication ca = (CBusClockApplication)mo;
				try {
					ca.requestRefresh(rsp.createResultInfo());
					sendOk(rsp);
				} catch (MethodException ex) {
					rsp.setPendingReply(408, app + " (" + ex.getMessage() + ")");
				}
			}
		}
		// execute returns false on every path, including full success.
		return false;
	}
}
