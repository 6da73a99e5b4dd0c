/*
 * Implements the text command that switches a ward back on for one or more air-conditioning
 * applications. execute reads the application and ward arguments, resolves the application to
 * entities, and calls setWardOn with the parsed ward on each CBusAirConditioningApplication. Each
 * success sends OK. Other entity types and each caught failure are recorded as pending replies
 * 402, 405 or 408.
 */
package com.brinono.cgate.cbus.app.aircon;

import com.brinono.cgate.cmd.Command;
import com.brinono.cgate.cmd.Command.ArgException;
import com.brinono.cgate.cmd.Response;
import com.brinono.cgate.sys.AccessContext;
import com.brinono.cgate.sys.expose.MethodException;
import com.brinono.cgate.sys.expose.MethodParameterException;

import java.util.Enumeration;
import java.util.StringTokenizer;

import unnamed.ManagedObject;
import unnamed.AccessLevel;
import unnamed.EntityList;

/**
 * <session> AIRCON SET_WARD_ON <application-id> <ward-id><CR><LF>
 * 
 */
class AirconSetWardOnCommand extends Command {

	public AirconSetWardOnCommand() {
		// Level 3 is stored as the inherited access checker for this command.
		accessChecker = new AccessLevel(3);

		name = "Returns the ward to its previous operational state.";

		setHelp(new String[] {
				"syntax: AIRCON SET_WARD_ON <app-id> <ward-id>",
				"Returns the ward to its previous operational state.",
				"<application> must resolve to a valid Air-Conditioning application address.",
				"<ward> must resolve to a valid ward address.",
		});
	}

	@Override
	protected final boolean execute(final AccessContext context, final StringTokenizer tokenizer, final Response result) {

		// command options
		String addressStr, wardStr;

		EntityList entities = null;

		try {

			// positional parameters
			{
				addressStr = nextArgument(tokenizer);
				entities = resolveObjects(addressStr, result, "<application>", context);

				// Conversion of the ward is deferred to the loop, where "4" becomes 4 and a
				// non-numeric ward becomes reply 405.
				wardStr = requireString(nextArgument(tokenizer), result, "<ward>");

				checkNoExtraTokens(tokenizer, result);
			}

			/* execute */

			for (Enumeration events = entities.events.elements(); events.hasMoreElements();) {

				ManagedObject entity = (ManagedObject)events.nextElement();

				// A non-air-conditioning entity gets 402 with only its address, and setWardOn is
				// not called on it.
				if (entity instanceof CBusAirConditioningApplication) {

					CBusAirConditioningApplication app = (CBusAirConditioningApplication)entity;

					try {

						// createResultInfo runs once for each matching application.
						app.setWardOn(Integer.parseInt(wardStr), result.createResultInfo());
						sendOk(result);

					} catch (MethodParameterException e) {
						// MethodParameterException is caught first, giving 405; remaining
						// MethodException cases give 408.
						result.setPendingReply(405, addressStr + " (" + e.getMessage() + ")");

					} catch (MethodException e) {
						result.setPendingReply(408, addressStr + " (" + e.getMessage() + ")");

					} catch (NumberFormatException e) {
						result.setPendingReply(405, addressStr + " (" + e.getMessage() + ")");

					}
				} else {
					// not an air-conditioning application
					result.setPendingReply(402, addressStr);
				}
			}

		} catch (ArgException e) {
			return false;
		}

		return false;
	}

}
