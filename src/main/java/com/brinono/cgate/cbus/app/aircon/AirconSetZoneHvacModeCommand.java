/*
 * Implements the text command that sends an HVAC mode and level to the zones of a ward on one or
 * more air-conditioning applications. execute reads eleven positional arguments in a fixed order
 * and resolves the application argument to a list of entities. It then calls setZoneHvacMode on
 * each CBusAirConditioningApplication, sending OK on success. A wrong entity type, parameter
 * errors and method failures are recorded as pending replies 402, 405 and 408.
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
 * <session> AIRCON SET_ZONE_HVAC_MODE <application-id> <ward-id> <zone-list> <mode> <rawlevel> <setbackenabled> <guardenabled> <useauxlevel> <type> <level> <auxlevel><CR><LF>
 *  
 */
class AirconSetZoneHvacModeCommand extends Command {

	public AirconSetZoneHvacModeCommand() {
		// Level 3 is set as the inherited access checker.
		accessChecker = new AccessLevel(3);

		name = "Broadcast of HVAC mode and level required for a Zone or Zones.";

		setHelp(new String[] {
			"syntax: AIRCON SET_ZONE_HVAC_MODE <application> <ward> <zone-list> <mode> <rawlevel>",
			"          <setbackenabled> <guardenabled> <useauxlevel> <type> <level> <auxlevel>",
			"Broadcast of HVAC mode and level required for a Zone or Zones.",
			"<application> must resolve to a valid Air-Conditioning application address.",
			"<ward> must resolve to a valid ward address.",
			"<zone-list> is a comma-separated list of zone addresses.",
			"<mode> is the required HVAC mode.",
			"<rawlevel> is a flag which is 1 for a raw value and 0 for a temperature value.",
			"<setbackenabled> is a flag to enable the setback.",
			"<guardenabled> is a flag to enable the guard.",
			"<useauxlevel> is a flag indicating if the auxlevel is used.",
			"<type> is the type of the HVAC plant.",
			"<level> is the raw level or temperature value.",
			"<auxlevel> is the auxiliary level value.",
		});
	}

	@Override
	protected final boolean execute(final AccessContext context, final StringTokenizer tokenizer, final Response result) {

		// command options
		String addressStr, wardStr, zonesStr;
		int mode, type, level, auxlevel;
		boolean raw, setbackEnabled, guardEnabled, useAuxlevel;

		EntityList entities = null;

		try {

			// positional parameters
			{
				addressStr = nextArgument(tokenizer);
				entities = resolveObjects(addressStr, result, "<application>", context);

				// Ward parsing is deferred to Integer.parseInt in the loop, where "1" becomes 1
				// and a malformed value yields 405 for each application.
				wardStr = requireString(nextArgument(tokenizer), result, "<ward>");

				zonesStr = requireString(nextArgument(tokenizer), result, "<zone-list>");

				// mode and type are read without bounds here, unlike level and auxlevel.
				mode = requireIntegerArg(nextArgument(tokenizer), result, "<mode>");

				raw = requireBoolean(nextArgument(tokenizer), result, "<rawlevel>");

				// The flag order is setback, guard, then auxiliary level. Each is a boolean, so
				// reordering these lines would swap their meanings without any error.
				setbackEnabled = requireBoolean(nextArgument(tokenizer), result, "<setbackenabled>");
				guardEnabled = requireBoolean(nextArgument(tokenizer), result, "<guardenabled>");
				useAuxlevel = requireBoolean(nextArgument(tokenizer), result, "<useauxlevel>");

				type = requireIntegerArg(nextArgument(tokenizer), result, "<type>");

				// The bounds passed are 0 to 65535 for level and 0 to 255 for auxlevel.
				level = requireIntegerInRange(nextArgument(tokenizer), result, "<level>", 0, 65535);
				auxlevel = requireIntegerInRange(nextArgument(tokenizer), result, "<auxlevel>", 0, 255);

				// Rejects any token beyond the eleventh before an application is called.
				checkNoExtraTokens(tokenizer, result);
			}

			/* execute */

			for (Enumeration events = entities.events.elements(); events.hasMoreElements();) {

				ManagedObject entity = (ManagedObject)events.nextElement();

				// Other entity types get reply 402 with the address only.
				if (entity instanceof CBusAirConditioningApplication) {

					CBusAirConditioningApplication app = (CBusAirConditioningApplication)entity;

					try {

						// Arguments reach setZoneHvacMode in parse order, with the ward parsed
						// first, and createResultInfo is called once per application.
						app.setZoneHvacMode(Integer.parseInt(wardStr), zonesStr, mode, raw,
								setbackEnabled, guardEnabled, useAuxlevel, type, level, auxlevel,
								result.createResultInfo());
						sendOk(result);

					} catch (MethodParameterException e) {
						// MethodParameterException is caught ahead of MethodException, keeping
						// parameter faults at 405 and other method failures at 408.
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
