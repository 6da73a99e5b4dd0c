/*
 * Keeps the zones of one security application, sends requests to the panel, and turns received
 * security messages into zone updates, state fields and events. Zones live in a fixed array
 * indexed by zone address and are made on first use: when an address is resolved for creation, or
 * when a zone message arrives. getZone, onTick, resolveAddress and the zone list parameter read
 * that same array. Each request method checks its argument, builds a command class and hands it to
 * send. matchResponse splits a SAL string into messages using the count in each command byte, then
 * dispatches on command and function. The fourteen registered parameters compute their values from
 * the state fields when read.
 */
package com.brinono.cgate.cbus.app.security;

import com.brinono.cgate.cbus.app.CBusBaseApplication;
import com.brinono.cgate.cbus.app.SALParameterRangeException;
import com.brinono.cgate.cbus.app.UnknownSALCommandException;
import com.brinono.cgate.cbus.core.CBusBaseNetwork;
import com.brinono.cgate.cbus.core.CBusCommandException;
import com.brinono.cgate.sys.AddressSyntaxException;
import com.brinono.cgate.sys.SysEvent;
import com.brinono.cgate.sys.expose.MethodException;
import com.brinono.cgate.sys.expose.MethodParameterException;

import unnamed.AddressResolver;
import unnamed.AddressedCommand;
import unnamed.BusNetVar;
import unnamed.CBusUnitInfo;
import unnamed.CommandSessionCursor;
import unnamed.EntityList;
import unnamed.EventLog;
import unnamed.HexUtil;
import unnamed.ParameterCallback;
import unnamed.StringParameter;

/**
 * The security application: holds the zones a security panel reports, sends the panel the
 * requests of the SECURITY words (arm, tamper, raise alarm, keypad, display message, status and
 * zone name requests), and reports the security messages seen on the bus as events.
 * A message is a command byte (low 3 bits, or low 5 bits when bit 7 is set, count the bytes
 * that follow), a function byte and its data: 0A 86..8A zz zone state, 0A A7 zz zone name
 * request, AD 8D zz + 11 name bytes zone name, 0A A2 mm arm, 79/01 A3 tamper, 79 A4 alarm,
 * 0A A5 kk keypad, Ex A6 + text message, 09 A0/A1 status request.
 */
public class CBusSecurityApplication extends CBusBaseApplication
{
    /** Zone addresses run from 0 to zoneCount - 1. */
    static int zoneCount = 256;

    /**
     * Sized from zoneCount when the application is built. A null slot means that zone has not been
     * seen or made; slots are filled only through getOrCreateZone and are not cleared in this
     * class.
     */
    SecurityZone[] zones = new SecurityZone[zoneCount];

    /** The application's name, as the application catalog gives it. */
    String name;
    /**
     * The last display-message text received, stored by matchResponse in escaped form and returned
     * by the Message parameter.
     */
    String message = "";
    /**
     * Output states start at -1, which reads as "unknown"; the output callbacks map 0 to "off" and
     * 255 to "on".
     */
    int output1 = -1;
    int output2 = -1;
    int output3 = -1;
    int output4 = -1;
    int output5 = -1;
    /**
     * -1 until a tamper message arrives; then 0 after a raise (command 79) and 1 after a drop
     * (command 01).
     */
    int tamper = -1;
    /**
     * Alarm states start at -1; the alarm callbacks map 0 to "cleared", 1 to "raised" and any
     * other value to "unknown".
     */
    int alarm1 = -1;
    int alarm2 = -1;
    int alarm3 = -1;
    int alarm4 = -1;
    int alarm5 = -1;

    /**
     * Each parameter carries a callback that recomputes its value from this application's fields
     * when it is read; the last argument is the value it holds until then. Field initializers run
     * before the constructor body, so all of these exist by the time they are registered.
     */
    StringParameter zoneListParam = new StringParameter("Zones", "List of zones in this application", 2, 8, new ZoneListCallback(this), "");
    StringParameter nameParam = new StringParameter("ApplicationName", "The name of this application", 2, 8, new NameCallback(this), "");
    StringParameter output1Param = new StringParameter("Output1", "The state of output 1", 2, 8, new Output1Callback(this), "unknown");
    StringParameter output2Param = new StringParameter("Output2", "The state of output 2", 2, 8, new Output2Callback(this), "unknown");
    StringParameter output3Param = new StringParameter("Output3", "The state of output 3", 2, 8, new Output3Callback(this), "unknown");
    StringParameter output4Param = new StringParameter("Output4", "The state of output 4", 2, 8, new Output4Callback(this), "unknown");
    StringParameter output5Param = new StringParameter("Output5", "The state of output 5", 2, 8, new Output5Callback(this), "unknown");
    StringParameter tamperParam = new StringParameter("Tamper", "The tamper state", 2, 8, new TamperCallback(this), "unknown");
    StringParameter alarm1Param = new StringParameter("Alarm1", "The state of alarm 1", 2, 8, new Alarm1Callback(this), "unknown");
    StringParameter alarm2Param = new StringParameter("Alarm2", "The state of alarm 2", 2, 8, new Alarm2Callback(this), "unknown");
    StringParameter alarm3Param = new StringParameter("Alarm3", "The state of alarm 3", 2, 8, new Alarm3Callback(this), "unknown");
    StringParameter alarm4Param = new StringParameter("Alarm4", "The state of alarm 4", 2, 8, new Alarm4Callback(this), "unknown");
    StringParameter alarm5Param = new StringParameter("Alarm5", "The state of alarm 5", 2, 8, new Alarm5Callback(this), "unknown");
    StringParameter messageParam = new StringParameter("Message", "The last message displayed", 2, 8, new MessageCallback(this), "");

    /**
     * The handler name becomes the application name reported by ApplicationName.
     */
    public CBusSecurityApplication(CBusBaseNetwork nw, int address, String type, String handler) {
        super(nw, address, type, handler);
        name = handler;
        properties.register(zoneListParam);
        properties.register(nameParam);
        properties.register(output1Param);
        properties.register(output2Param);
        properties.register(output3Param);
        properties.register(output4Param);
        properties.register(output5Param);
        properties.register(tamperParam);
        properties.register(alarm1Param);
        properties.register(alarm2Param);
        properties.register(alarm3Param);
        properties.register(alarm4Param);
        properties.register(alarm5Param);
        properties.register(messageParam);
    }

    @Override
    public final boolean start() {
        setState(3);
        return true;
    }

    @Override
    public final void stop() {
        setState(4);
    }

    @Override
    public final void pause() {
        setState(2);
    }

    @Override
    public final void onTick() {
        // Logs the current state, then passes the tick on to each zone that exists, skipping empty
        // slots.
        SysEvent.log(3, 701, signature, "state=" + getStateName());
        for (int i = 0; i < zoneCount; i++) {
            if (zones[i] != null) {
                zones[i].onTick();
            }
        }
    }

    /** The zone at this address, or null when it has not been seen or made. */
    public final SecurityZone getZone(int address) {
        // An out-of-range address gives null rather than an exception, so getNetVar and other
        // callers need only a null check.
        if (address < 0 || address >= zoneCount) {
            return null;
        }
        return zones[address];
    }

    /**
     * Synchronized so that a zone resolved for creation and a zone message arriving at the same
     * moment cannot build two zone objects for one slot. There is no range check here: both
     * callers pass an index already limited to 0 to zoneCount - 1.
     */
    private synchronized SecurityZone getOrCreateZone(int address) {
        if (zones[address] == null) {
            zones[address] = new SecurityZone(address, this);
        }
        return zones[address];
    }

    @Override
    public final BusNetVar getNetVar(int address) {
        return getZone(address);
    }

    @Override
    public final int getCount() {
        // The number of zone slots, not the number of zones that exist.
        return zoneCount;
    }

    /** Resolves a zone address ("*" for every zone there is); creation makes missing zones. */
    @Override
    public final void resolveAddress(String address, EntityList list, boolean forCreation, String handler)
            throws AddressSyntaxException {
        // The wildcard lists only zones that already exist; it creates none, even when forCreation
        // is set.
        if (address.equals("*")) {
            for (int i = 0; i < zoneCount; i++) {
                if (zones[i] != null) {
                    list.add(zones[i]);
                }
            }
            return;
        }
        int i;
        try {
            // A malformed number is reported as an address syntax error rather than a number
            // format error.
            i = AddressResolver.parseNumberInRange(address, 0, zoneCount - 1);
        } catch (NumberFormatException e) {
            throw new AddressSyntaxException("Invalid Security Zone address");
        }
        // An existing zone is always returned. A missing zone is made only for creation; otherwise
        // it is an error.
        if (zones[i] != null) {
            list.add(zones[i]);
        } else if (forCreation) {
            list.add(getOrCreateZone(i));
        } else {
            throw new AddressSyntaxException("Non-existent Security Zone address");
        }
    }

    /** Arm modes by name, in the order the ARM word's help gives them; highest is FF. */
    private static final String[] ARM_MODES = { "away", "night", "day", "vacation" };

    /**
     * Maps the mode name, ignoring case, to its arm code: its position in ARM_MODES plus one, so
     * "Night" gives 2 and "vacation" gives 4, or FF for "highest". Any other name is rejected
     * before a command is built.
     */
    public final void armSystem(String mode, CBusUnitInfo origin) throws MethodException {
        int area = -1;
        for (int i = 0; i < ARM_MODES.length; i++) {
            if (ARM_MODES[i].equalsIgnoreCase(mode)) {
                area = i + 1;
            }
        }
        if (mode.equalsIgnoreCase("highest")) {
            area = 0xFF;
        }
        if (area < 0) {
            throw new MethodParameterException("bad arm mode: " + mode);
        }
        CBusSecurityArmSystemCommand c = new CBusSecurityArmSystemCommand(origin);
        c.armSystem(unitAddress, area);
        send(c, origin);
    }

    public final void setTamper(String mode, CBusUnitInfo origin) throws MethodException {
        boolean raise;
        // Only "raise" and "drop", in any case, are accepted; raise passes true to the command.
        if (mode.equalsIgnoreCase("raise")) {
            raise = true;
        } else if (mode.equalsIgnoreCase("drop")) {
            raise = false;
        } else {
            throw new MethodParameterException("bad tamper mode: " + mode);
        }
        CBusSecurityTamperCommand c = new CBusSecurityTamperCommand(origin);
        c.setTamper(unitAddress, raise);
        send(c, origin);
    }

    public final void raiseAlarm(CBusUnitInfo origin) throws MethodException {
        CBusSecurityRaiseAlarmCommand c = new CBusSecurityRaiseAlarmCommand(origin);
        c.raiseAlarm(unitAddress);
        send(c, origin);
    }

    public final void emulateKeypad(int key, CBusUnitInfo origin) throws MethodException {
        // The key must fit in one byte because it is sent as exactly two hex digits; 13 goes out
        // as "0D".
        if (key < 0 || key > 255) {
            throw new MethodParameterException("bad key: " + key);
        }
        CBusSecurityEmulateKeypadCommand c = new CBusSecurityEmulateKeypadCommand(origin);
        c.emulateKeypad(unitAddress, HexUtil.toHexByte(key));
        send(c, origin);
    }

    /** The message may carry \xHH escapes; at most 18 characters go on the bus. */
    public final void displayMessage(String text, CBusUnitInfo origin) throws MethodException {
        // The converted text is hex, two digits per character, so the 36-digit limit allows 18
        // characters; "Hi" becomes four digits.
        String hex = unescapeString(text);
        if (hex.length() > 36) {
            throw new MethodParameterException("message longer than 18 characters");
        }
        CBusSecurityDisplayMessageCommand c = new CBusSecurityDisplayMessageCommand(origin);
        c.displayMessage(unitAddress, hex);
        send(c, origin);
    }

    public final void requestStatus(int type, CBusUnitInfo origin) throws MethodException {
        // Only status types 1 and 2 are accepted; matchResponse reports a received function A0 as
        // 1 and A1 as 2.
        if (type < 1 || type > 2) {
            throw new MethodParameterException("bad status number: " + type);
        }
        CBusSecurityStatusRequestCommand c = new CBusSecurityStatusRequestCommand(origin);
        c.requestStatus(unitAddress, type);
        send(c, origin);
    }

    /**
     * Binds the command to the caller's context and the network before sending; a
     * CBusCommandException is reported and rethrown as a MethodException carrying its message.
     */
    private void send(AddressedCommand c, CBusUnitInfo origin) throws MethodException {
        c.bind(getContext(origin), getNetwork());
        try {
            c.send();
        } catch (CBusCommandException e) {
            e.report();
            throw new MethodException(e.getMessage());
        }
    }

    /**
    Parse a response comprising one or more security SAL messages.
    */
    @Override
    public final boolean matchResponse(String sal, int sourceUnit, CBusUnitInfo[] units) {
        // pos indexes hex digits, two per byte, and marks the start of the current message.
        int pos = 0;
        int len = sal.length();
        CommandSessionCursor us = new CommandSessionCursor(units);

        // Every message needs a command byte and a function byte; a trailing checksum is left over.
        while (pos <= len - 4) {
            int command;
            int function;
            try {
                // If either leading byte is not valid hex, the whole response is rejected.
                command = HexUtil.parseHexByte(sal.substring(pos, pos + 2));
                function = HexUtil.parseHexByte(sal.substring(pos + 2, pos + 4));
            } catch (NumberFormatException ex) {
                SysEvent.log(4, 824, signature, "bad SAL response: " + sal);
                return false;
            }
            // With bit 7 set, the count is the low five bits; otherwise it is the low three. 0A
            // gives 2, so the message is 0A, the function and one data byte. AD gives 13: the
            // function byte, the zone and 11 name bytes.
            int count = (command & 0x80) != 0 ? command & 0x1F : command & 0x07;
            // end lies just past the message: two digits for the command byte plus two for each
            // counted byte. For 0A 87 05 at pos 0, end is 0 + 2 + 4 = 6 and data is "05".
            int end = pos + 2 + (count << 1);
            // A count that runs past the end of the string rejects the whole response.
            if (end > len) {
                SysEvent.log(4, 824, signature, "unknown response: " + sal);
                return false;
            }
            String data = sal.substring(pos + 4, end);
            // A unit is taken from the cursor for every message that gets this far, recognised or
            // not, so units stay in step with message order.
            CBusUnitInfo info = us.next();
            String ename = null;
            String earg = "";
            boolean isCommand = false;
            try {
                // Zone state, zone name request and zone name messages go to the zone named by the
                // first data byte, which is made if needed, and the zone gets the whole message
                // text. ename stays null, so no event is logged here for them.
                if ((function >= 0x86 && function <= 0x8A) || function == 0xA7 || function == 0x8D) {
                    // zone messages: the zone follows the function byte
                    int zone = parseHexInRange(data.substring(0, 2), 0, zoneCount - 1);
                    getOrCreateZone(zone).handleSalCommand(command, function, sal.substring(pos, end), sourceUnit, info);
                }
                else if (function == 0x82 && data.length() >= 2) {
                    int zone = parseHexInRange(data.substring(0, 2), 0, zoneCount - 1);
                    getOrCreateZone(zone).reportArmNotReady(sourceUnit, info);
                }
                else if (command == 0x0A && function == 0xA2) {
                    isCommand = true;
                    ename = "arm_system";
                    // The arm mode byte is reported in decimal, so FF arrives as 255.
                    earg = Integer.toString(HexUtil.parseHexByte(data.substring(0, 2)));
                }
                else if (function == 0xA3 && (command == 0x79 || command == 0x01)) {
                    isCommand = true;
                    // The stored value is what TamperCallback turns into "detected" for a raise or
                    // "corrected" for a drop.
                    tamper = command == 0x79 ? 0 : 1;
                    ename = "tamper";
                    earg = command == 0x79 ? "raise" : "drop";
                }
                else if (command == 0x79 && function == 0xA4) {
                    isCommand = true;
                    ename = "raise_alarm";
                }
                else if (command == 0x0A && function == 0xA5) {
                    isCommand = true;
                    ename = "emulate_keypad";
                    // The key byte is reported in decimal.
                    earg = Integer.toString(HexUtil.parseHexByte(data.substring(0, 2)));
                }
                else if ((command & 0xE0) == 0xE0 && function == 0xA6) {
                    isCommand = true;
                    // The text is stored in escaped form and becomes both the Message parameter
                    // and the event argument.
                    message = escapeString(data);
                    ename = "display_message";
                    earg = message;
                }
                else if (command == 0x09 && (function == 0xA0 || function == 0xA1)) {
                    isCommand = true;
                    ename = "status_request";
                    // A0 gives 1 and A1 gives 2, matching the numbers requestStatus accepts.
                    earg = Integer.toString(function - 0xA0 + 1);
                }
                else {
                    SysEvent.log(4, 824, signature, "unknown SAL command: " + sal);
                    return false;
                }
            } catch (SALParameterRangeException ex) {
                SysEvent.log(4, 824, signature, "bad SAL parameter: " + sal + " - " + ex.getMessage());
                return false;
            } catch (UnknownSALCommandException ex) {
                SysEvent.log(4, 824, signature, "unknown SAL command: " + sal);
                return false;
            } catch (RuntimeException ex) {
                SysEvent.log(4, 824, signature, "bad SAL response: " + sal);
                return false;
            }
            if (ename != null) {
                // A space goes before the argument in the debug text only when there is an
                // argument.
                String eargText = earg.length() > 0 ? " " + earg : "";
                logDebug(ename + eargText + " sourceUnit=" + Integer.toString(sourceUnit));
                EventLog.logEvent(isCommand, getShortName(), ename, signature, earg, sourceUnit, info);
            }
            // Moves to the next message in the same SAL string.
            pos = end;
        }
        return true;
    }

    /**
     * Computes the Zones parameter from the zone array each time it is read.
     */
    static final class ZoneListCallback extends ParameterCallback {
        private CBusSecurityApplication application;

        ZoneListCallback(CBusSecurityApplication application) {
            super();
            this.application = application;
        }

        // Builds a comma-separated list of the zones that are present
        @Override
        public final void onRead() {
            StringParameter parameter;
            int i;
            parameter = this.application.zoneListParam;
            CBusSecurityApplication application = this.application;
            String list = "";
            // Each existing zone adds its number and a comma, so zones 0, 3 and 17 give "0,3,17,".
            for (int zone = 0; zone < CBusSecurityApplication.zoneCount; zone++) {
                if (application.zones[zone] != null) {
                    list = new StringBuilder().append(list).append(Integer.toString(zone)).append(",").toString();
                }
            }
            // Drops the trailing comma, giving "0,3,17". With no zones the list is empty and stays
            // empty; a non-empty list always has at least two characters.
            if (list.length() > 1) {
                i = list.length() - 1;
            } else {
                i = list.length();
            }
            parameter.value = list.substring(0, i);
        }
    }

    /**
     * Reports the name taken from the handler at construction.
     */
    static final class NameCallback extends ParameterCallback {
        private CBusSecurityApplication application;

        NameCallback(CBusSecurityApplication application) {
            super();
            this.application = application;
        }

        @Override
        public final void onRead() {
            this.application.nameParam.value = this.application.name;
        }
    }

    /**
     * Turns output1 into text on each read: 0 is "off", 255 is "on", and anything else, including
     * the initial -1, is "unknown".
     */
    static final class Output1Callback extends ParameterCallback {
        private CBusSecurityApplication application;

        Output1Callback(CBusSecurityApplication application) {
            super();
            this.application = application;
        }

        @Override
        public final void onRead() {
            switch (this.application.output1) {
                case 0:
                    this.application.output1Param.value = "off";
                    return;
                case 255:
                    this.application.output1Param.value = "on";
                    return;
                default:
                    this.application.output1Param.value = "unknown";
                    return;
            }
        }
    }

    /**
     * Same mapping as Output1Callback, for output2.
     */
    static final class Output2Callback extends ParameterCallback {
        private CBusSecurityApplication application;

        Output2Callback(CBusSecurityApplication application) {
            super();
            this.application = application;
        }

        @Override
        public final void onRead() {
            switch (this.application.output2) {
                case 0:
                    this.application.output2Param.value = "off";
                    return;
                case 255:
                    this.application.output2Param.value = "on";
                    return;
                default:
                    this.application.output2Param.value = "unknown";
                    return;
            }
        }
    }

    /**
     * Same mapping as Output1Callback, for output3.
     */
    static final class Output3Callback extends ParameterCallback {
        private CBusSecurityApplication application;

        Output3Callback(CBusSecurityApplication application) {
            super();
            this.application = application;
        }

        @Override
        public final void onRead() {
            switch (this.application.output3) {
                case 0:
                    this.application.output3Param.value = "off";
                    return;
                case 255:
                    this.application.output3Param.value = "on";
                    return;
                default:
                    this.application.output3Param.value = "unknown";
                    return;
            }
        }
    }

    /**
     * Same mapping as Output1Callback, for output4.
     */
    static final class Output4Callback extends ParameterCallback {
        private CBusSecurityApplication application;

        Output4Callback(CBusSecurityApplication application) {
            super();
            this.application = application;
        }

        @Override
        public final void onRead() {
            switch (this.application.output4) {
                case 0:
                    this.application.output4Param.value = "off";
                    return;
                case 255:
                    this.application.output4Param.value = "on";
                    return;
                default:
                    this.application.output4Param.value = "unknown";
                    return;
            }
        }
    }

    /**
     * Same mapping as Output1Callback, for output5.
     */
    static final class Output5Callback extends ParameterCallback {
        private CBusSecurityApplication application;

        Output5Callback(CBusSecurityApplication application) {
            super();
            this.application = application;
        }

        @Override
        public final void onRead() {
            switch (this.application.output5) {
                case 0:
                    this.application.output5Param.value = "off";
                    return;
                case 255:
                    this.application.output5Param.value = "on";
                    return;
                default:
                    this.application.output5Param.value = "unknown";
                    return;
            }
        }
    }

    /**
     * Reads tamper: 0, stored when a raise arrives, is "detected"; 1, stored after a drop, is
     * "corrected"; the initial -1 is "unknown".
     */
    static final class TamperCallback extends ParameterCallback {
        private CBusSecurityApplication application;

        TamperCallback(CBusSecurityApplication application) {
            super();
            this.application = application;
        }

        @Override
        public final void onRead() {
            switch (this.application.tamper) {
                case 0:
                    this.application.tamperParam.value = "detected";
                    return;
                case 1:
                    this.application.tamperParam.value = "corrected";
                    return;
                default:
                    this.application.tamperParam.value = "unknown";
                    return;
            }
        }
    }

    /**
     * Reads alarm1: 0 is "cleared", 1 is "raised", and any other value, including the initial -1,
     * is "unknown".
     */
    static final class Alarm1Callback extends ParameterCallback {
        private CBusSecurityApplication application;

        Alarm1Callback(CBusSecurityApplication application) {
            super();
            this.application = application;
        }

        @Override
        public final void onRead() {
            switch (this.application.alarm1) {
                case 0:
                    this.application.alarm1Param.value = "cleared";
                    return;
                case 1:
                    this.application.alarm1Param.value = "raised";
                    return;
                default:
                    this.application.alarm1Param.value = "unknown";
                    return;
            }
        }
    }

    /**
     * Same mapping as Alarm1Callback, for alarm2.
     */
    static final class Alarm2Callback extends ParameterCallback {
        private CBusSecurityApplication application;

        Alarm2Callback(CBusSecurityApplication application) {
            super();
            this.application = application;
        }

        @Override
        public final void onRead() {
            switch (this.application.alarm2) {
                case 0:
                    this.application.alarm2Param.value = "cleared";
                    return;
                case 1:
                    this.application.alarm2Param.value = "raised";
                    return;
                default:
                    this.application.alarm2Param.value = "unknown";
                    return;
            }
        }
    }

    /**
     * Same mapping as Alarm1Callback, for alarm3.
     */
    static final class Alarm3Callback extends ParameterCallback {
        private CBusSecurityApplication application;

        Alarm3Callback(CBusSecurityApplication application) {
            super();
            this.application = application;
        }

        @Override
        public final void onRead() {
            switch (this.application.alarm3) {
                case 0:
                    this.application.alarm3Param.value = "cleared";
                    return;
                case 1:
                    this.application.alarm3Param.value = "raised";
                    return;
                default:
                    this.application.alarm3Param.value = "unknown";
                    return;
            }
        }
    }

    /**
     * Same mapping as Alarm1Callback, for alarm4.
     */
    static final class Alarm4Callback extends ParameterCallback {
        private CBusSecurityApplication application;

        Alarm4Callback(CBusSecurityApplication application) {
            super();
            this.application = application;
        }

        @Override
        public final void onRead() {
            switch (this.application.alarm4) {
                case 0:
                    this.application.alarm4Param.value = "cleared";
                    return;
                case 1:
                    this.application.alarm4Param.value = "raised";
                    return;
                default:
                    this.application.alarm4Param.value = "unknown";
                    return;
            }
        }
    }

    /**
     * Same mapping as Alarm1Callback, for alarm5.
     */
    static final class Alarm5Callback extends ParameterCallback {
        private CBusSecurityApplication application;

        Alarm5Callback(CBusSecurityApplication application) {
            super();
            this.application = application;
        }

        @Override
        public final void onRead() {
            switch (this.application.alarm5) {
                case 0:
                    this.application.alarm5Param.value = "cleared";
                    return;
                case 1:
                    this.application.alarm5Param.value = "raised";
                    return;
                default:
                    this.application.alarm5Param.value = "unknown";
                    return;
            }
        }
    }

    /**
     * Returns the last displayed message as matchResponse stored it, or the empty string before
     * any message has arrived.
     */
    static final class MessageCallback extends ParameterCallback {
        private CBusSecurityApplication application;

        MessageCallback(CBusSecurityApplication application) {
            super();
            this.application = application;
        }

        @Override
        public final void onRead() {
            this.application.messageParam.value = this.application.message;
        }
    }
}
