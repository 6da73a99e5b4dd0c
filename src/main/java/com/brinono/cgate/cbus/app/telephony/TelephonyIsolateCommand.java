/*
 * Handles TELEPHONY ISOLATE_SECONDARY_OUTLET. It reads an application and a mode, and accepts only
 * normal or isolate, ignoring case, before checking for extra tokens. It then calls
 * setIsolationMode on each resolved telephony application. Non-telephony objects get 402,
 * parameter errors get 405, and other method failures get 408.
 */
package com.brinono.cgate.cbus.app.telephony;

import com.brinono.cgate.cmd.Command;
import com.brinono.cgate.cmd.Response;
import com.brinono.cgate.sys.AccessContext;
import com.brinono.cgate.sys.expose.MethodException;
import com.brinono.cgate.sys.expose.MethodParameterException;

import java.util.Enumeration;
import java.util.StringTokenizer;

import unnamed.AccessLevel;
import unnamed.EntityList;
import unnamed.ManagedObject;

class TelephonyIsolateCommand extends Command
{
	public TelephonyIsolateCommand()
	{
		accessChecker = new AccessLevel(3);
		name = "Set the isolation mode for the telephony device";
		setHelp(new String[]{
			"syntax: TELEPHONY ISOLATE_SECONDARY_OUTLET <application> <mode>",
			"Set the value of the given enable network variable to the given value",
			"<application> must resolve to a valid Telephony application address.",
			"<mode> is the mode to set the secondary outlet. Valid values are",
			"\t\tnormal and isolate"
		});
	}

	@Override
	protected final boolean execute(AccessContext acc,
		StringTokenizer in, Response out)
	{
		String appstr;
		EntityList apps;
		String mode;

		to: {
			try {
				appstr = nextArgument(in);
				apps = resolveObjects(appstr, out, "<application>", acc);
				mode = requireString(nextArgument(in), out,
						"<mode>");
				// The mode is checked here before any device is touched. An unknown mode sends an
				// error and leaves the block without the extra-token check. setIsolationMode
				// repeats the same test.
				if (!mode.equalsIgnoreCase("normal") &&
					!mode.equalsIgnoreCase("isolate")) {
					sendError(out, "unknown <mode>");
					break to;
				}
				checkNoExtraTokens(in, out);
			} catch (Command.ArgException x) {
				break to;
			}

			EntityList x = apps;
			for (Enumeration o = x.events.elements(); o.hasMoreElements(); ) {
				ManagedObject m = (ManagedObject)o.nextElement();
				if (!(m instanceof CBusTelephonyApplication)) {
					// A non-telephony object only records 402 for itself; the remaining objects
					// are still processed.
					out.setPendingReply(402, appstr);
					continue;
				}
				CBusTelephonyApplication app = (CBusTelephonyApplication)m;
				try {
					app.setIsolationMode(mode, out.createResultInfo());
					// OK is sent for each application whose command was sent, not once for the
					// whole request.
					sendOk(out);
				} catch (MethodParameterException ex) {
					out.setPendingReply(405, appstr + " (" + ex.getMessage() + ")");
				} catch (MethodException ex) {
					out.setPendingReply(408, appstr + " (" + ex.getMessage() + ")");
				}
			}
		}

		// Always returns false, whether or not any application was updated.
		return (false);
	}
}
