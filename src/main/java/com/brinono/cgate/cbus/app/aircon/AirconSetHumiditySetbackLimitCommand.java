/*
 * Handles AIRCON SET_HUMIDITY_SETBACK_LIMIT in the same way as the other humidity limit commands.
 * It validates the application address, ward, zone list, limit, mode and raw-level flag, then
 * calls setHumiditySetbackLimit on every resolved air-conditioning application and records one
 * reply per resolved object.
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

class AirconSetHumiditySetbackLimitCommand extends Command {
    public AirconSetHumiditySetbackLimitCommand() {
        accessChecker = new AccessLevel(3);
        name = "Sets the error allowed in the set humidity for the Zone. ";
        String[] help = new String[9];
        help[0] = "syntax: AIRCON SET_HUMIDITY_SETBACK_LIMIT <application> <ward> <zone-list> <limit>";
        help[1] = "          <mode> <rawlevel>";
        help[2] = "Sets the error allowed in the set humidity for the Zone. ";
        help[3] = "<application> must resolve to a valid Air-Conditioning application address.";
        help[4] = "<ward> must resolve to a valid ward address.";
        help[5] = "<zone-list> is a comma-separated list of zone addresses.";
        help[6] = "<limit> is the required setback limit.";
        help[7] = "<mode> is the required Humidity mode.";
        help[8] = "<rawlevel> is a flag which is 1 for a raw value and 0 for a temperature value.";
        setHelp(help);
    }

    /**
     * Every path returns false, leaving the result in the response; an ArgException at any
     * argument step, including unexpected trailing tokens, ends the command before any application
     * call.
     */
    @Override
    protected final boolean execute(AccessContext context, StringTokenizer tokenizer, Response response) {
        String appAddress; EntityList applications; String ward; String zoneList; int limit; int mode; boolean rawLevel;
        try {
            appAddress = nextArgument(tokenizer);
            // If resolution throws ArgException, the remaining arguments are never read.
            applications = resolveObjects(appAddress, response, "<application>", context);
            ward = requireString(nextArgument(tokenizer), response, "<ward>");
            zoneList = requireString(nextArgument(tokenizer), response, "<zone-list>");
            // The limit must lie between 0 and 0xFFFF (65535), and mode between 0 and 7; a mode of
            // 8 fails here rather than at the application.
            limit = requireIntegerInRange(nextArgument(tokenizer), response, "<limit>", 0, 0xFFFF);
            mode = requireIntegerInRange(nextArgument(tokenizer), response, "<mode>", 0, 7);
            rawLevel = requireBoolean(nextArgument(tokenizer), response, "<rawlevel>");
            checkNoExtraTokens(tokenizer, response);
        }
        catch (Command.ArgException e) {
            return false;
        }
        // Each resolved object gets its own reply, so one command can record a mix of OK and error
        // replies when the address resolves to several objects.
        Enumeration enumeration = applications.events.elements(); ManagedObject managedObject;
        while (enumeration.hasMoreElements()) {
            managedObject = (ManagedObject)enumeration.nextElement();
            if (managedObject instanceof CBusAirConditioningApplication) {
                CBusAirConditioningApplication application = (CBusAirConditioningApplication)managedObject;
                try {
                    // Sets the error allowed in the set humidity for the Zone. <limit> is the required setback limit.
                    // <mode> is the required Humidity mode.
                    // <rawlevel> is a flag which is 1 for a raw value and 0 for a temperature value.
                    application.setHumiditySetbackLimit(Integer.parseInt(ward), zoneList, limit, mode, rawLevel,
                            response.createResultInfo());
                    // sendOk runs only after the call returns without throwing, so each failing
                    // application gets an error reply instead of OK.
                    sendOk(response);
                } catch (MethodParameterException e) {
                    // A ward that is not a number, such as "x", throws NumberFormatException and
                    // gets the same 405 code as a rejected parameter; other method failures get
                    // 408.
                    response.setPendingReply(405, appAddress + " (" + e.getMessage() + ")");
                } catch (MethodException e) {
                    response.setPendingReply(408, appAddress + " (" + e.getMessage() + ")");
                } catch (NumberFormatException e) {
                    response.setPendingReply(405, appAddress + " (" + e.getMessage() + ")");
                }
            } else {
                response.setPendingReply(402, appAddress);
            }
        }

        return false;
    }
}
