/*
 * Handles the telephony reject-incoming-call command. It takes one application address, resolves
 * it to objects, and tells each telephony application among them to reject its incoming call. It
 * follows the same parse-then-dispatch shape as the recall command, without the direction
 * argument.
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

class TelephonyRejectIncomingCallCommand extends Command
{
	public TelephonyRejectIncomingCallCommand()
	{
		accessChecker = new AccessLevel(3);
		name = "Command the telephony device to reject the incoming call";
        setHelp(new String[] {
			"syntax: TELEPHONY REJECT_INCOMING_CALL <application>",
			"Command the telephony device to reject the incoming call",
			"<application> must resolve to a valid Telephony application address."
		});
	}
		
	@Override
	protected final boolean execute( AccessContext context, StringTokenizer params, Response response )
	{
		String applicationName;
		EntityList applicationList;
		
		// extract parameters
		try
        {
			applicationName = nextArgument( params );
			applicationList = resolveObjects(applicationName, response, "<application>", context);
			// Anything after the address is an error, so the command fails before any device is
			// contacted.
			checkNoExtraTokens(params, response);
		}
        catch (Command.ArgException e1)
        {
			return false;
		}
		
		ManagedObject mo;
		CBusTelephonyApplication app;
		
		Enumeration appListEnum = applicationList.events.elements();
		while (appListEnum.hasMoreElements())
        {
			mo = (ManagedObject) appListEnum.nextElement();
			// A resolved object that is not a telephony application gets a 402 reply naming the
			// typed address, and the loop moves on.
			if (mo instanceof CBusTelephonyApplication)
            {
				app = (CBusTelephonyApplication) mo;
				// call application method
				try
				{
					app.rejectIncomingCall(response.createResultInfo());
					// sendOk is called once for each successful rejection, so an address that
					// resolves to several applications produces several OK calls.
					sendOk(response);
				}
				catch (MethodParameterException mpe)
				{
					response.setPendingReply(405, applicationName + " (" + mpe.getMessage() + ")");
				}
				catch (MethodException me)
				{
					response.setPendingReply(408, applicationName + " (" + me.getMessage() + ")");
				}
			}
			else
			{
				// object found is not a telephony application
				response.setPendingReply(402, applicationName);
			}
		}
		// False is returned on every path, whether or not any rejection succeeded.
		return false;
    }
}
