/*
 * Decodes locate, touch and learn-mode frames seen on the network management application and
 * records them, and sends locate requests built by CBusLocateYourselfCommand. matchResponse picks
 * a branch by the first two hex characters, parses fixed-width hex fields, writes a debug line and
 * an event entry, and reports whether it handled the frame. A CommandSessionCursor over the units
 * supplies a value for each event entry. The two locate methods bind a new command to the caller's
 * context and this network, build it, send it, and turn a send failure into a MethodException.
 */
package com.brinono.cgate.cbus.app.netmanagement;

import com.brinono.cgate.cbus.app.CBusBaseApplication;
import com.brinono.cgate.cbus.app.LearnMode;
import com.brinono.cgate.cbus.core.CBusBaseNetwork;
import com.brinono.cgate.cbus.core.CBusCommandException;
import com.brinono.cgate.sys.expose.MethodException;

import unnamed.CBusApplication;
import unnamed.CBusUnitInfo;
import unnamed.EventLog;
import unnamed.CommandSessionCursor;
import unnamed.HexUtil;
import unnamed.SerialNumber;

public class CBusNetManagementApplication extends CBusBaseApplication {
    public CBusNetManagementApplication(CBusBaseNetwork network, int address, String shortName, String name) {
        super(network, address, shortName, name);
    }

    /**
     * Returns false for frames under eight characters, for malformed hex and for an unknown
     * leading byte. A "16" frame under 14 characters or a "47" frame under 16 falls through to the
     * last branches and also returns false. Decoded locate and touch frames return true, and
     * learn-mode frames return whatever the learn-mode application reports.
     */
    @Override
    public final boolean matchResponse(String frame, int sourceUnit, CBusUnitInfo [] units) {
        CommandSessionCursor summary;
        summary = new CommandSessionCursor(units);
        int frameLen = frame.length();
        if (frameLen < 8) {
            return false;
        }
        int app;
        int unit;
        int mode;
        String signature;
        String modeCode;
        if (frame.startsWith("13")) {
            try {
                app = HexUtil.parseHexByte(frame.substring(2, 4));
                unit = HexUtil.parseHexByte(frame.substring(4, 6));
                mode = HexUtil.parseHexByte(frame.substring(6, 8));
                signature = null;
                // Mode 0 is shown as "off" and any other value as its decimal number.
                if (mode == 0) {
                    modeCode = "off";
                } else {
                    if (mode == 1) {
                        modeCode = "1";
                    } else {
                        modeCode = Integer.toString(mode);
                    }
                }
                // An app of 255 means "any app", so the target is the unit. A unit of 255 means
                // the target is the app. If neither is 255, the unit byte holds a group of the app.
                if (app == 255) {
                    signature = new StringBuilder().append("unit ").append(Integer.toString(unit)).toString();
                } else if (unit == 255) {
                    signature = new StringBuilder().append("app ").append(Integer.toString(app)).toString();
                } else {
                    signature = new StringBuilder().append("group ").append(Integer.toString(app)).append(" ").append(Integer.toString(unit)).toString();
                }
                // Example: frame "13380A00" gives app 56, unit 10 and mode 0, so the text is
                // "group 56 10 off".
                signature = new StringBuilder().append(signature).append(" ").append(modeCode).toString();
                logDebug(new StringBuilder().append("locate ").append(signature).append(" sourceUnit=").append(Integer.toString(sourceUnit)).append(summary.describe2()).toString());
                // The local signature shadows the inherited field of the same name, and logEvent
                // receives both the field and the decoded text.
                EventLog.logEvent(true, this.shortName, "locate", this.signature, signature, sourceUnit, summary.next());
            } catch (NumberFormatException e) {
                return false;
            }
        } else if (frame.startsWith("16") && frameLen >= 14) {
            try {
                app = HexUtil.parseHexByte(frame.substring(2, 4));
                SerialNumber serialNumber = new SerialNumber(frame.substring(4, 12));
                mode = HexUtil.parseHexByte(frame.substring(12, 14));
                if (mode == 0) {
                    modeCode = "off";
                } else {
                    if (mode == 1) {
                        modeCode = "1";
                    } else {
                        modeCode = Integer.toString(mode);
                    }
                }
                // The text takes the form "serial <manufacturer> <serial> <mode>", with the serial
                // part taken from SerialNumber's toString.
                signature = new StringBuilder().append("serial ").append(Integer.toString(app)).append(" ").append(serialNumber.toString()).append(" ").toString();
                signature = new StringBuilder().append(signature).append(modeCode).toString();
                logDebug(new StringBuilder().append("locate ").append(signature).append(" sourceUnit=").append(Integer.toString(sourceUnit)).append(summary.describe2()).toString());
                EventLog.logEvent(true, this.shortName, "locate", this.signature, signature, sourceUnit, summary.next());
            } catch (NumberFormatException e2) {
                return false;
            }
        } else if (frame.startsWith("47") && frameLen >= 16) {
            try {
                app = HexUtil.parseHexByte(frame.substring(2, 4));
                SerialNumber serialNumber = new SerialNumber(frame.substring(4, 12));
                unit = HexUtil.parseHexByte(frame.substring(12, 14));
                mode = HexUtil.parseHexByte(frame.substring(14, 16));
                signature = new StringBuilder().append(Integer.toString(app)).append(" ").append(serialNumber.toString()).append(" ").append(Integer.toString(unit)).append(Integer.toString(mode)).toString();
                // Unlike the locate branches, this branch logs with summary.current() and then
                // advances summary.index itself before writing the debug line.
                EventLog.logEvent(true, this.shortName, "touch", this.signature, signature, sourceUnit, summary.current());
                StringBuilder stringBuf;
                stringBuf = new StringBuilder();
                stringBuf.append("touch ");
                stringBuf.append(signature);
                stringBuf.append(" sourceUnit=");
                stringBuf.append(Integer.toString(sourceUnit));
                stringBuf.append(summary.describe2());
                summary.index++;
                logDebug(stringBuf.toString());
            } catch (NumberFormatException e3) {
                return false;
            }
        } else if (!frame.startsWith("04")) {
            return false;
        } else {
            try {
                app = HexUtil.parseHexByte(frame.substring(2, 4));
                unit = HexUtil.parseHexByte(frame.substring(4, 6));
                mode = HexUtil.parseHexByte(frame.substring(6, 8));
                // The application is looked up by its parsed number. Only one that implements
                // LearnMode can claim the frame, and its matches result becomes the return value.
                CBusApplication application = this.network.getApplication(app, true);
                if (application instanceof LearnMode) {
                    return ((LearnMode) application).matches(unit, mode, sourceUnit, summary.next());
                }
                return false;
            } catch (NumberFormatException e4) {
                return false;
            }
        }
        // Reached only from the locate and touch branches.
        return true;
    }

    /**
     * Uses this application's unitAddress as the command's address. A CBusCommandException from
     * send is rethrown as a MethodException whose text is "send failed: " followed by the original
     * message.
     */
    public final void locateBySerial(int manufacturer, SerialNumber serialNumber, int state, CBusUnitInfo caller) throws MethodException {
        CBusLocateYourselfCommand command;
        command = new CBusLocateYourselfCommand(caller);
        command.bind(getContext(caller), network);
        command.locateBySerial(this.unitAddress, manufacturer, serialNumber, state);
        try {
            command.send();
        } catch (CBusCommandException e) {
            StringBuilder message;
            message = new StringBuilder();
            message.append("send failed: ");
            message.append(e.getMessage());
            throw new MethodException(message.toString());
        }
    }

    /**
     * Follows the same steps as locateBySerial, but builds the frame from application and unit
     * numbers.
     */
    public final void locateByAppUnit(int appAddress, int unitNumber, int state, CBusUnitInfo caller) throws MethodException {
        CBusLocateYourselfCommand command;
        command = new CBusLocateYourselfCommand(caller);
        command.bind(getContext(caller), network);
        command.locateByAppUnit(this.unitAddress, appAddress, unitNumber, state);
        try {
            command.send();
        } catch (CBusCommandException e) {
            StringBuilder message;
            message = new StringBuilder();
            message.append("send failed: ");
            message.append(e.getMessage());
            throw new MethodException(message.toString());
        }
    }
}
