/*
 * Parses the NETWORK LOCATE console command and sends a locate request through each resolved
 * network management application. execute reads the application target, an option type with its
 * numbers, and a mode, checking each against a range. It then walks the resolved objects, calling
 * locateBySerial for SERIAL and locateByAppUnit for every other option. A parse error ends the
 * command before anything is sent, while a failure on one object becomes a pending reply.
 */
package com.brinono.cgate.cbus.app.netmanagement;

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
import unnamed.SerialNumber;

public class NetworkLocateCommand extends Command {
    /**
     * Option codes held in setting are unit 1, app 2, group 3 and serial 4. Only serialOption
     * changes which send method is called.
     */
    private static int appOption;
    private static int groupOption = 3;
    private static int serialOption = 4;
    private static int unitOption = 1;

    static {
        appOption = 2;
    }

    public NetworkLocateCommand() {
        this.accessChecker = new AccessLevel(4);
        this.name = "Send a locate message on the network application";
        setHelp(new String[]{"syntax: NETWORK LOCATE <application> <options> <mode>", "Sends a locate yourself message to the matched units", " <application> must resolve to a valid Network application address.", " <options> is one of the following:", "   UNIT <unit-number>", "   APP <app-number>", "   GROUP <app-number> <group-number>", "   SERIAL <manufacturer> <serial-number>", " <mode> is ON, OFF, or a number in the range 0 through 255"});
    }

    @Override
    protected final boolean execute(AccessContext caller, StringTokenizer tok, Response response) {
        // Unit and app both start at 255. The network application decodes app 255 as a unit target
        // and unit 255 as an application target, so UNIT leaves app at 255 and APP leaves unit at
        // 255.
        int setting = unitOption;
        int unit = 255;
        int app = 255;
        int code = 0;
        SerialNumber serialNumber = null;
        String appTarget;
        EntityList entities;
        int mode;
        try {
            StringTokenizer arg = tok;
            appTarget = nextArgument(arg);
            entities = resolveObjects(appTarget, response, "<application>", caller);
            String type = requireString(nextArgument(arg), response, "<option type>");
            if (type.equalsIgnoreCase("unit")) {
                setting = unitOption;
                unit = requireIntegerInRange(nextArgument(arg), response, "<unit-number>", 0, 255);
            } else if (type.equalsIgnoreCase("app")) {
                setting = appOption;
                // The upper bound of 254 keeps app from being 255, which the decoder would read as
                // a unit target.
                app = requireIntegerInRange(nextArgument(arg), response, "<app-number>", 0, 254);
            } else if (type.equalsIgnoreCase("group")) {
                setting = groupOption;
                app = requireIntegerInRange(nextArgument(arg), response, "<app-number>", 0, 254);
                // Both numbers stop at 254, so neither falls into the 255 cases. For example,
                // GROUP 56 10 sends app 56 and unit 10.
                unit = requireIntegerInRange(nextArgument(arg), response, "<unit-number>", 0, 254);
            } else if (type.equalsIgnoreCase("serial")) {
                setting = serialOption;
                code = requireIntegerInRange(nextArgument(arg), response, "<manufacturer>", 0, 255);
                type = requireString(nextArgument(arg), response, "<serial-number>");
                // The SerialNumber is created first, and its major and minor fields are then set
                // below through the serial alias.
                serialNumber = new SerialNumber(type, (byte) 0);
                SerialNumber serial = serialNumber;
                // Serial number is written as "<upper>.<lower>"
                if (type == null || type.length() < 3) {
                    throw new NumberFormatException("string too short for serial number");
                }
                int dot;
                if ((dot = type.indexOf('.')) < 0) {
                    throw new NumberFormatException("Bad format for serial number");
                }
                serial.major = Long.parseLong(type.substring(0, dot));
                serial.minor = Long.parseLong(type.substring(dot + 1));
                // The bounds are 2^20 - 1 for major and 2^12 - 1 for minor, 32 bits together.
                // "123.45" gives major 123 and minor 45, while "-1.5" and "1.5000" are rejected.
                if (serial.minor < 0L || serial.minor > 4095L || serial.major < 0L || serial.major > 1048575L) {
                    throw new NumberFormatException("Bad format for serial number, part too large");
                }
            } else {
                sendError(response, "unknown <option-type>");
                return false;
            }
            // ON and OFF are mapped to "1" and "0" before the range check, so "on" and "1" send
            // the same mode.
            String modeVal = nextArgument(arg);
            if (modeVal.equalsIgnoreCase("on")) {
                modeVal = "1";
            } else if (modeVal.equalsIgnoreCase("off")) {
                modeVal = "0";
            }
            mode = requireIntegerInRange(modeVal, response, "<mode>", 0, 255);
            checkNoExtraTokens(arg, response);
        } catch (ArgException e4) {
            return false;
        } catch (NumberFormatException e5) {
            sendError(response, e5.getMessage());
            return false;
        }
        // Each resolved object is handled on its own, so one target can succeed while another gets
        // a pending error reply. sendOk runs once for each successful send.
        Enumeration e = entities.events.elements();
        while (e.hasMoreElements()) {
            ManagedObject managedObject = (ManagedObject) e.nextElement();
            if (managedObject instanceof CBusNetManagementApplication) {
                CBusNetManagementApplication app2 = (CBusNetManagementApplication) managedObject;
                try {
                    if (setting == serialOption) {
                        app2.locateBySerial(code, serialNumber, mode, response.createResultInfo());
                    } else {
                        app2.locateByAppUnit(app, unit, mode, response.createResultInfo());
                    }
                    sendOk(response);
                } catch (MethodParameterException e2) {
                    // Parameter errors get reply code 405 and other method failures get 408, each
                    // carrying the target text and the error message. Objects that are not network
                    // management applications get 402.
                    response.setPendingReply(405, new StringBuilder().append(appTarget).append(" (").append(e2.getMessage()).append(")").toString());
                } catch (MethodException e3) {
                    response.setPendingReply(408, new StringBuilder().append(appTarget).append(" (").append(e3.getMessage()).append(")").toString());
                }
            } else {
                response.setPendingReply(402, appTarget);
            }
        }
        return false;
    }
}
