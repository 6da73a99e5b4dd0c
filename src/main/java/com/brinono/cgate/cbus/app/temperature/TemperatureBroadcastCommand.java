package com.brinono.cgate.cbus.app.temperature;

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

/**
 * Broadcast a temperature value to the given temperature group
 * <br><br>
 * Syntax:
 * <pre><code>
 *   TEMPERATURE BROADCAST <b>&lt;temp-group-id&gt; &lt;celsius-value&gt; [force]</b>
 * </code></pre>
 * <ul>
 * <li> <b>&lt;temp-group-id&gt;</b> must resolve to CBus temperature Group objects.
 * <li> <b>&lt;celsius-value&gt;</b> is a temperature value in degrees celsius.
 *		This value must be greater than or equal to 0 and less than or equal to
 *		63.75.
 * <li> An error will be reported if the value is out of range.
 * <li> [force] can be specified to send the command even if the Temperature
 *		Group object is not in the OK state.
 * </ul>
 *
 */
class TemperatureBroadcastCommand extends Command
{
	/**
	 * Handles TEMPERATURE BROADCAST: resolves groups, checks 0..63.75 degrees and sends to each
	 * group.
	 */
	public TemperatureBroadcastCommand()
	{
		accessChecker = new AccessLevel(3);
		name = "Broadcast a temperature value to the given temperature group";
        setHelp(new String[] {
			"syntax: TEMPERATURE BROADCAST <temp-group-id> <celsius-value>",
			"Set the value of the given temperature group to the given value",
			"<temp-group-id> must resolve to a CBus Temperature Group.",
			"<value> is a temperature value in degrees celsius (0 - 63.75)."
		});
	}
	
	@Override
	protected final boolean execute( AccessContext context, StringTokenizer params, Response response )
	{
		EntityList groupList;
		String value;
		boolean force;
		
		// extract parameters
		try
		{
			// With a wildcard, several groups may be resolved; each then gets its own reply line
			// below.
			groupList = lookupObjects(nextArgument( params ), response,
									  "<temp-group-id>", context, true, null);
			// The float is turned back into a string; TemperatureGroup parses it again and scales
			// it by 4.
			value = String.valueOf( checkFloatRange( nextArgument( params ),
										response, "<value>", 0.0F, 63.75F, true) );
			// Optional third token; only "force" is accepted, and it lets a group outside the OK
			// state send.
			force = matchOption( nextArgument( params ), response, "[force]",
								 "force", true );
			checkNoExtraTokens( params, response );
		}
		catch (Command.ArgException ae)
		{
			return false;
		}
		
		ManagedObject mo;
		TemperatureGroup groupObject;
		
		Enumeration groupListEnum = groupList.events.elements();
		while (groupListEnum.hasMoreElements())
		{
			mo = (ManagedObject) groupListEnum.nextElement();
			if (mo instanceof TemperatureGroup)
			{
				groupObject = (TemperatureGroup) mo;
				// call temperature object method
				try {
					groupObject.setTemperature(value, response.createResultInfo(), force);
					sendOk(response);
				}
				catch (MethodParameterException mpe)
				{
					// Unlike the telephony commands, errors name each object's own path.
					response.setPendingReply(405, ((ManagedObject)mo).signature.getPath() +
							" (" + mpe.getMessage() + ")");
				}
				catch (MethodException me)
				{
					response.setPendingReply(408, ((ManagedObject)mo).signature.getPath() +
							" (" + me.getMessage() + ")");
				}
			}
			else
			{
				// object found is not temperature group
				response.setPendingReply(402, ((ManagedObject)mo).signature.getPath());
			}
		}
		// Always returns false, on success as well as on argument errors.
		return false;
	}
}
