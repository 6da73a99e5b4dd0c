/*
 * Implements the text command that sets a zone's setback limit on one or more air-conditioning
 * applications. Construction fixes the access level, name and help text. execute parses six
 * positional arguments, resolves the first one to entities, and calls setHvacSetbackLimit on each
 * entity that is a CBusAirConditioningApplication. Results go back through result: sendOk on
 * success, or pending replies 402, 405 and 408 for a wrong entity type, bad parameters and method
 * failures.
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
 * <session> AIRCON SET_HVAC_SETBACK_LIMIT <application-id> <ward-id> <zone-list> <limit> <mode> <rawlevel><CR><LF>
 * 
 */
class AirconSetHvacSetbackLimitCommand extends Command {

	public AirconSetHvacSetbackLimitCommand() {
		// Level 3 is passed to the inherited access checker for this command.
		accessChecker = new AccessLevel(3);

		name = "Sets the error allowed in the set temperature for the Zone. ";

		setHelp(new String[] {
			"syntax: AIRCON SET_HVAC_SETBACK_LIMIT <application> <ward> <zone-list> <limit>",
			"          <mode> <rawlevel>",
			"Sets the error allowed in the set temperature for the Zone. ",
			"<application> must resolve to a valid Air-Conditioning application address.",
			"<ward> must resolve to a valid ward address.",
			"<zone-list> is a comma-separated list of zone addresses.",
			"<limit> is the required setback limit.",
			"<mode> is the required HVAC mode.",
			"<rawlevel> is a flag which is 1 for a raw value and 0 for a temperature value.",
		});
	}

	@Override
	protected final boolean execute(final AccessContext context, final StringTokenizer tokenizer, final Response result) {

		// command options
		String addressStr, wardStr, zonesStr;
		int limit, mode;
		boolean raw;

		EntityList entities = null;

		try {

			// positional parameters
			{
				addressStr = nextArgument(tokenizer);
				entities = resolveObjects(addressStr, result, "<application>", context);

				// The ward stays a string until the loop parses it with Integer.parseInt. A value
				// like "12" becomes 12, while "abc" is reported per application as reply 405.
				wardStr = requireString(nextArgument(tokenizer), result, "<ward>");

				zonesStr = requireString(nextArgument(tokenizer), result, "<zone-list>");

				// limit is given the bounds 0 to 65535, and mode gets 0 to 7 on the next line.
				limit = requireIntegerInRange(nextArgument(tokenizer), result, "<limit>", 0, 65535);

				mode = requireIntegerInRange(nextArgument(tokenizer), result, "<mode>", 0, 7);

				raw = requireBoolean(nextArgument(tokenizer), result, "<rawlevel>");

				// Runs after all six arguments are read, so a seventh token is caught before any
				// application is called.
				checkNoExtraTokens(tokenizer, result);
			}

			/* execute */

			for (Enumeration events = entities.events.elements(); events.hasMoreElements();) {

				ManagedObject entity = (ManagedObject)events.nextElement();

				// Only air-conditioning applications receive the call; any other entity yields
				// reply 402 with the address alone.
				if (entity instanceof CBusAirConditioningApplication) {

					CBusAirConditioningApplication app = (CBusAirConditioningApplication)entity;

					try {

						// The zone list is passed on as the raw string without being split here.
						// createResultInfo is invoked once for each matching application.
						app.setHvacSetbackLimit(Integer.parseInt(wardStr), zonesStr, limit, mode, raw,
								result.createResultInfo());
						sendOk(result);

					} catch (MethodParameterException e) {
						// Parameter errors map to 405 and general method errors to 408. Each reply
						// appends the exception message in parentheses after the address.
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
