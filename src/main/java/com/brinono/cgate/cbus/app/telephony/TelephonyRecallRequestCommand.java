/*
 * Handles the telephony recall-last-number command. It reads an application address and a
 * direction of in or out, then resolves the address to objects. It asks each telephony application
 * among them to recall its last number. All parsing finishes before any device is contacted, and
 * each resolved object then gets its own reply on the response.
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

class TelephonyRecallRequestCommand extends Command
{
	public TelephonyRecallRequestCommand()
	{
		accessChecker = new AccessLevel(3);
		name = "Request a last number recall from the telephony device";
        setHelp(new String[] {
			"syntax: TELEPHONY RECALL_LAST_NUMBER_REQUEST <application> <direction>",
			"Request a last number recall from the telephony device",
			"<application> must resolve to a valid Telephony application address.",
			"<direction> is set to either in or out, to recall the last incoming or",
			"\t\t\t outgoing call."
		});
	}
		
	@Override
	protected final boolean execute( AccessContext context, StringTokenizer params, Response response )
	{
		String applicationName;
		EntityList applicationList;
		String direction;
		
		// extract parameters
		try
        {
			applicationName = nextArgument( params );
			applicationList = resolveObjects(applicationName, response, "<application>", context);
			// Direction is matched without regard to case, so "IN" or "Out" pass, and the string
			// goes on to the application exactly as typed.
			direction = requireString(nextArgument(params), response, "<direction>");
			if ((!direction.equalsIgnoreCase("in")) && (!direction.equalsIgnoreCase("out")))
            {
				sendError(response, "unknown <direction>");
				return false;
			}
			checkNoExtraTokens(params, response);
		}
        catch (Command.ArgException e1)
        {
			// Any argument failure ends the command here, before any application is touched.
			return false;
		}
		
		ManagedObject mo;
		CBusTelephonyApplication app;
		
		Enumeration appListEnum = applicationList.events.elements();
		while (appListEnum.hasMoreElements())
        {
			// Objects are handled one by one, so a failure or a wrong type on one object does not
			// stop the others.
			mo = (ManagedObject) appListEnum.nextElement();
			if (mo instanceof CBusTelephonyApplication)
            {
				app = (CBusTelephonyApplication) mo;
				// call application method
				try
				{
					app.recallLastNumber(direction, response.createResultInfo());
					sendOk(response);
				}
				catch (MethodParameterException mpe)
				{
					// Parameter failures get 405 and other method failures get 408, each tagged
					// with the address as typed rather than the object's own path.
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
		return false;
    }
}
