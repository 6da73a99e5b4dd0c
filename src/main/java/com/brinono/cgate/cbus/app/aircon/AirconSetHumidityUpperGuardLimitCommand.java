/*
 * Handles AIRCON SET_HUMIDITY_UPPER_GUARD_LIMIT. After checking the six arguments, it calls
 * setHumidityUpperGuardLimit with the numeric ward on each resolved air-conditioning application
 * and records OK or an error code for each resolved object.
 */
package com.brinono.cgate.cbus.app.aircon;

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

class AirconSetHumidityUpperGuardLimitCommand extends Command {
    public AirconSetHumidityUpperGuardLimitCommand() {
        accessChecker = new AccessLevel(3);
        name = "Sets the absolute maximum humidity allowed in the Zone.";
        String[] help = new String[9];
        help[0] = "syntax: AIRCON SET_HUMIDITY_UPPER_GUARD_LIMIT <application> <ward> <zone-list> <limit>";
        help[1] = "          <mode> <rawlevel>";
        help[2] = "Sets the absolute maximum humidity allowed in the Zone.";
        help[3] = "<application> must resolve to a valid Air-Conditioning application address.";
        help[4] = "<ward> must resolve to a valid ward address.";
        help[5] = "<zone-list> is a comma-separated list of zone addresses.";
        help[6] = "<limit> is the required setback limit.";
        help[7] = "<mode> is the required Humidity mode.";
        help[8] = "<rawlevel> is a flag which is 1 for a raw value and 0 for a temperature value.";
        setHelp(help);
    }

    /**
     * Returns false in all cases and reports through the response; a failed argument step throws
     * ArgException and ends the command with no application called.
     */
    @Override
    protected final boolean execute(AccessContext context, StringTokenizer tokenizer, Response response) {
        String appAddress; EntityList applications; String ward; String zoneList; int limit; int mode; boolean rawLevel;
        try {
            appAddress = nextArgument(tokenizer);
            applications = resolveObjects(appAddress, response, "<application>", context);
            ward = requireString(nextArgument(tokenizer), response, "<ward>");
            // The zone list is handed on as one string without being split here.
            zoneList = requireString(nextArgument(tokenizer), response, "<zone-list>");
            // Range checks are limit 0 to 0xFFFF and mode 0 to 7; for example, a limit of 70000
            // fails here.
            limit = requireIntegerInRange(nextArgument(tokenizer), response, "<limit>", 0, 0xFFFF);
            mode = requireIntegerInRange(nextArgument(tokenizer), response, "<mode>", 0, 7);
            rawLevel = requireBoolean(nextArgument(tokenizer), response, "<rawlevel>");
            // Runs only after all six arguments have parsed; a seventh token rejects the command.
            checkNoExtraTokens(tokenizer, response);
        }
        catch (Command.ArgException e) {
            return false;
        }
        Enumeration enumeration = applications.events.elements(); ManagedObject managedObject;
        while (enumeration.hasMoreElements()) {
            managedObject = (ManagedObject)enumeration.nextElement();
            if (managedObject instanceof CBusAirConditioningApplication) {
                CBusAirConditioningApplication application = (CBusAirConditioningApplication)managedObject;
                try {
                    // The ward is parsed here, once per application, because it was kept as a
                    // string; a non-numeric ward therefore yields 405 for each application rather
                    // than ending the command.
                    application.setHumidityUpperGuardLimit(Integer.parseInt(ward), zoneList, limit, mode, rawLevel,
                            response.createResultInfo());
                    sendOk(response);
                } catch (MethodParameterException e) {
                    // Parameter errors and unparsable wards both map to 405, other method failures
                    // to 408, each followed by the message in brackets.
                    response.setPendingReply(405, appAddress + " (" + e.getMessage() + ")");
                } catch (MethodException e) {
                    response.setPendingReply(408, appAddress + " (" + e.getMessage() + ")");
                } catch (NumberFormatException e) {
                    response.setPendingReply(405, appAddress + " (" + e.getMessage() + ")");
                }
            } else {
                // Anything resolved that is not an air-conditioning application is answered with
                // 402 and the address.
                response.setPendingReply(402, appAddress);
            }
        }

        return false;
    }
}
