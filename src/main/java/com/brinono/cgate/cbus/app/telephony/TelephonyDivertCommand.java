/*
 * Handles TELEPHONY DIVERT. It reads an application and a number, resolves the application, and
 * limits the number to 1 to 16 characters. It then calls divert on each resolved telephony
 * application. Non-telephony objects get 402, parameter errors get 405, and other method failures
 * get 408.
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

class TelephonyDivertCommand extends Command
{
	public TelephonyDivertCommand()
	{
		accessChecker = new AccessLevel(3);
		name = "Set a diversion for the telephony device";
		setHelp(new String[]{
			"syntax: TELEPHONY DIVERT <application> <number>",
			"Set a diversion for the telephony device",
			"<application> must resolve to a valid Telephony application address.",
			"<number> is the number to divert to. This must be a maximum of 16",
			"\t\tcharacters"
		});
	}

	@Override
	protected final boolean execute(AccessContext acc,
		StringTokenizer in, Response out)
	{
		String appstr;
		EntityList apps;
		String number;

		to: {
			try {
				appstr = nextArgument(in);
				apps = resolveObjects(appstr, out, "<application>", acc);
				// The application is resolved before the number is checked, so a bad application
				// is reported even when the number is also bad. The 1 to 16 bounds match the check
				// that divert repeats.
				number = requireStringLength(nextArgument(in), out,
						"<number>", 1, 16);
				checkNoExtraTokens(in, out);
			} catch (Command.ArgException x) {
				break to;
			}

			EntityList x = apps;
			// Each resolved object is handled on its own; a failure for one does not stop the
			// rest.
			for (Enumeration o = x.events.elements(); o.hasMoreElements(); ) {
				ManagedObject m = (ManagedObject)o.nextElement();
				if (!(m instanceof CBusTelephonyApplication)) {
					out.setPendingReply(402, appstr);
					continue;
				}
				CBusTelephonyApplication app = (CBusTelephonyApplication)m;
				try {
					app.divert(number, out.createResultInfo());
					sendOk(out);
				} catch (MethodParameterException ex) {
					out.setPendingReply(405, appstr + " (" + ex.getMessage() + ")");
				} catch (MethodException ex) {
					out.setPendingReply(408, appstr + " (" + ex.getMessage() + ")");
				}
			}
		}

		// Returns false in every case, with the outcome carried only in the replies written to
		// out.
		return (false);
	}
}
