/*
 * Handles TELEPHONY CLEAR_DIVERSION. It reads one application argument, resolves it under the
 * caller's access context, and rejects extra tokens. It then calls clearDiversion on every
 * resolved telephony application. Objects of any other type get reply 402, parameter errors get
 * 405, and other method failures get 408, each tagged with the argument text.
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

class TelephonyClearDiversionCommand extends Command
{
	public TelephonyClearDiversionCommand()
	{
		accessChecker = new AccessLevel(3);
		name = "Command the telephony device to clear any diversion";
		setHelp(new String[]{
			"syntax: TELEPHONY CLEAR_DIVERSION <application>",
			"Clear any diversion in the telephony device",
			"<application> must resolve to a valid Telephony application address."
		});
	}

	@Override
	protected final boolean execute(AccessContext acc,
		StringTokenizer in, Response out)
	{
		String appstr;
		EntityList apps;

		// Leaving the labelled block on an argument error skips the loop, so no command is sent
		// when any argument is bad.
		to: {
			try {
				appstr = nextArgument(in);
				apps = resolveObjects(appstr, out, "<application>", acc);
				checkNoExtraTokens(in, out);
			} catch (Command.ArgException x) {
				break to;
			}

			EntityList x = apps;
			for (Enumeration o = x.events.elements(); o.hasMoreElements(); ) {
				ManagedObject m = (ManagedObject)o.nextElement();
				if (!(m instanceof CBusTelephonyApplication)) {
					// Only this object is skipped; the loop carries on with the other resolved
					// objects.
					out.setPendingReply(402, appstr);
					continue;
				}
				CBusTelephonyApplication app = (CBusTelephonyApplication)m;
				try {
					app.clearDiversion(out.createResultInfo());
					// OK is sent once for each application that succeeds, so a name resolving to
					// several applications gives several OK replies.
					sendOk(out);
				} catch (MethodParameterException ex) {
					out.setPendingReply(405, appstr + " (" + ex.getMessage() + ")");
				} catch (MethodException ex) {
					out.setPendingReply(408, appstr + " (" + ex.getMessage() + ")");
				}
			}
		}

		// Returns false in every case, whether the command succeeded or failed.
		return (false);
	}
}
