/*
 * Serves one text request that reads or writes C-Bus values chosen by a numeric item code, and
 * answers with a single reply line. The arguments are read in a fixed order. The item code then
 * picks a branch of a switch, and each branch resolves the network argument through an address
 * resolver to a network or to an application. Read branches walk a run of addresses starting at
 * the offset, add one number per entry to the reply, and use negative numbers for missing or
 * failed entries. Write branches act on one target and reply with a single status number. Every
 * path through execute returns false, whatever the outcome.
 */
package unnamed;

import com.brinono.cgate.CGate;
import com.brinono.cgate.cbus.core.CBusBaseNetwork;
import com.brinono.cgate.cbus.core.CBusCommandException;
import com.brinono.cgate.cbus.core.CBusUnit;
import com.brinono.cgate.cbus.dev.CBus2OutputUnit;
import com.brinono.cgate.cbus.dev.CBusOutputUnit;
import com.brinono.cgate.cbus.dev.CBusPECellUnit;
import com.brinono.cgate.cbus.dev.CBusTemperatureSensor;
import com.brinono.cgate.cbus.dev.CBusTemperatureSensorPro;
import com.brinono.cgate.cbus.dev.CBusTerminal;
import com.brinono.cgate.cmd.Command;
import com.brinono.cgate.cmd.Response;
import com.brinono.cgate.sys.AccessContext;
import com.brinono.cgate.sys.AddressParseException;
import com.brinono.cgate.sys.SysEvent;

import java.util.StringTokenizer;

/**
 * Command subclass whose one execute method handles every item code. The static helpers below do
 * address lookup, level reads and reply formatting, and keep no instance state.
 */
public final class GetSetCommand extends Command
{
    /**
     * Sets the access checker that the base Command uses, passing the level 3 as given.
     */
    public GetSetCommand()
    {
        super();
        super.accessChecker = new AccessLevel (3);
    }

    /**
     * Reads these arguments in order: an activity id, the word get or set in any case, an item
     * code, a network address, an offset and a count, plus a value for set. A missing token, an
     * unknown verb or a non-integer item, offset, count or value gets a bad-request reply. The
     * offset is held in networkValue and the count in levelValue. Most read branches cover the
     * offset through offset plus count minus one, so a count of zero or less gives a reply line
     * holding only the code and the id.
     */
    @Override
    protected final boolean execute (AccessContext context, StringTokenizer args, Response resp)
    {
        String p = context.getPrincipal();
        String activityId;
        String type;
        String item;
        String network;
        String offset;
        String level;
        String valueText;
        // value starts at 255, but every set path overwrites it from the extra argument before any
        // branch reads it.
        int networkValue, levelValue, typeValue, value = 255;

        // The activity id is taken as it stands and echoed in every reply, so it may be any token.
        if ( (activityId = nextArgument (args)) == null) { sendBadRequest (resp); return false; }
        if ( (type = nextArgument (args)) == null) { sendBadRequest (resp); return false; }
        if (type.equalsIgnoreCase("get") == false && type.equalsIgnoreCase("set") == false) { sendBadRequest (resp); return false; }
        if ( (item = nextArgument (args)) == null) { sendBadRequest (resp); return false; }
        if ( (network = nextArgument (args)) == null) { sendBadRequest (resp); return false; }
        if ( (offset = nextArgument (args)) == null) { sendBadRequest (resp); return false; }
        if ( (level = nextArgument (args)) == null) { sendBadRequest (resp); return false; }

        try
        {
            // The three numbers are parsed only after every required token is present. Any failure
            // among them sends the same bad-request reply.
            networkValue = Integer.parseInt (offset);
            levelValue = Integer.parseInt (level);
            typeValue = Integer.parseInt (item);
        }
        catch (NumberFormatException e) { sendBadRequest (resp); return false; }

        // Only set consumes one more token. A get followed by extra tokens leaves them unread.
        if (type.equalsIgnoreCase ("set"))
        {
            if ( (valueText = nextArgument (args)) == null) { sendBadRequest (resp); return false; }

            try { value = Integer.parseInt (valueText); }
            catch (NumberFormatException e) { sendBadRequest (resp); return false; }
        }

        // Handled requests answer with code 310. An unresolved network argument answers 311 with a
        // value of 0. Branches that need an application resolve through findGroup and the rest
        // through findNetwork.
        switch (typeValue)
        {
            // Item 16 reads stored group levels through readStoredLevel, which gives -1 for a
            // missing group and, unlike readLevel, never reports -2.
            case 16:
            {
                CBusApplication application;
                ApplicationGroup group;

                if ( (application = findGroup (p, network)) == null)
                {
                    respond (resp, 311, activityId, 0);
                    return false;
                }

                if (type.equalsIgnoreCase ("get"))
                {
                    String res = "310 " + activityId + " ";
                    // Each address from the offset gives one entry. Offset 10 with count 3 reads
                    // groups 10, 11 and 12.
                    for (int i = networkValue; i < networkValue + levelValue; i++)
                    { res += Integer.toString (readStoredLevel (application,  i)) + " "; }
                    // The loop leaves a trailing space, and dropping the last character removes
                    // it. If the loop added nothing, the space after the id is removed instead.
                    resp.sendLine (res.substring (0, res.length() - 1));
                }
                else
                {
                    // A set acts only on the group at the offset and ignores the count. A missing
                    // group answers -1. Otherwise the group's level is set and the value is echoed
                    // back.
                    if ( (group = application.findTerminal (networkValue)) == null)
                    {
                        respond (resp, 310, activityId, -1);
                        return false;
                    }

                    group.setLevel(value);
                    respond (resp, 310, activityId, value);
                }

                break;
            }

            // Item 4 reports on/off states packed into numbers, or switches one group on or off.
            case 4:
            {
                CBusApplication application;
                ApplicationGroup group;

                if ( (application = findGroup (p, network)) == null)
                {
                    respond (resp, 311, activityId, 0);
                    return false;
                }

                if (type.equalsIgnoreCase ("get"))
                {
                    String res = "310 " + activityId + " ";
                    // Up to 16 on/off states are packed into each reported value
                    int count = 0;
                    int val = 0;
                    int bit = 1;
                    int needsPost = 0;

                    // An entry sets the current bit only when its group exists and readLevel
                    // returns above zero, so a missing group, -1 or -2 all leave the bit clear.
                    // After 16 entries, or at the last entry, the packed value is appended and the
                    // bit goes back to 1. With offset 0 and count 20, entries 0 to 15 form the
                    // first value and 16 to 19 the second. If group 2 alone is on, the reply
                    // values are 4 and then 0.
                    for (int i = networkValue; i < networkValue + levelValue; i++)
                    {
                        needsPost = 1;
                        group = application.findTerminal (i);
                        if (group != null) { if (readLevel (application, i) > 0) { val |= bit; } }

                        if (count < 15 && i < (networkValue + levelValue - 1))
                        {
                            bit <<= 1;
                            count++;
                        }
                        else
                        {
                            count = 0;
                            bit = 1;
                            res += Integer.toString (val) + " ";
                            val = 0;
                            needsPost = 0;
                        }
                    }

                    if (needsPost != 0) { res += Integer.toString (val) + " "; }

                    resp.sendLine (res.substring (0, res.length() - 1));
                }
                else
                {
                    group = application.findTerminal (networkValue);
                    if (group == null)
                    {
                        respond (resp, 310, activityId, -1);
                        break;
                    }

                    // Any positive value turns the group on, and zero or a negative value turns it
                    // off. Success answers 1 whatever the value. A false result from the call
                    // answers -2.
                    if (value > 0)
                    {
                        if (group.turnOn (resp.createResultInfo(), false) == true) { respond (resp, 310, activityId, 1); }
                        else { respond (resp, 310, activityId, -2); }
                    }
                    else
                    {
                        if (group.turnOff (resp.createResultInfo(), false) == true) { respond (resp, 310, activityId, 1); }
                        else { respond (resp, 310, activityId, -2); }
                    }
                }

                break;
            }

            // Item 11 reports each unit's raw state number for unit addresses from the offset
            // through offset plus count minus one, with -1 where no unit exists. A set is
            // rejected.
            case 11:
            {
                CBusBaseNetwork base;

                if ( (base = findNetwork (p, network)) == null)
                {
                    respond (resp, 311, activityId, 0);
                    return false;
                }

                if (type.equalsIgnoreCase ("get"))
                {
                    String res = "310 " + activityId + " ";
                    CBusUnit cu;
                    for (int i = networkValue; i < (networkValue + levelValue); i++)
                    {
                        if ( (cu = base.getUnit (i)) == null) { res += "-1 "; }
                        else
                        {
                            int v = cu.getState();
                            res += Integer.toString (v) + " ";
                        }
                    }

                    resp.sendLine (res.substring (0, res.length() - 1));
                }
                else { sendBadRequest (resp); }
                break;
            }

            // Item 9 reads or writes bytes inside units. The offset packs the unit number above
            // its low eight bits and the byte address in them.
            case 9:
            {
                CBusBaseNetwork base;
                CBusUnit u;
                int address;
                int unit;

                if (type.equalsIgnoreCase ("set"))
                {
                    // A write is refused with -1 unless the allow-recall-write setting is yes.
                    // When the setting is absent, it defaults to yes.
                    if (ConfigUtil.getConfigValue("allow-recall-write", "yes").equalsIgnoreCase ("yes") == false)
                    {
                        respond (resp, 310, activityId, -1);
                        return false;
                    }

                    // A write covers one byte holding a value from 0 to 255. A count above 1 is
                    // rejected, but a count of zero or less still writes the single byte.
                    if (levelValue > 1) { sendBadRequest (resp); return false; }
                    if (value < 0 || value > 255) { sendBadRequest (resp); return false; }

                    if ( (base = findNetwork (p, network)) == null)
                    {
                        respond (resp, 311, activityId, 0);
                        return false;
                    }

                    // With offset 773, the address is 5 and the unit is 3.
                    address = networkValue % 256;
                    unit = networkValue / 256;
                    if ( (u = base.getUnit (unit)) == null)
                    {
                        respond (resp, 310, activityId, -1);
                        return false;
                    }

                    // The unit command takes the trace from the request context and the resolved
                    // network. It is built with the unit, the address given twice, and the value,
                    // then sent. Completion and the found flag are checked only after send returns
                    // without an exception.
                    UnitCommand uc = new UnitCommand();
                    uc.context = context.getTrace();
                    uc.setNetwork (base);
                    uc.sendCommand (unit, address, address, value);

                    try { uc.send(); }
                    catch (CBusCommandException e)
                    {
                        e.report();
                        respond (resp, 310, activityId, -2);
                        return false;
                    }

                    // An incomplete command is logged as no response. A command with the found
                    // flag set is logged as a negative acknowledge. Both cases answer -2 instead
                    // of echoing the value.
                    if (uc.isComplete() == false)
                    {
                        SysEvent.log (5, 840, base.signature, "No response from unit " + Integer.toString (unit));
                        respond (resp, 310, activityId, -2);
                        return false;
                    }
                    else if (uc.isFound() == true)
                    {
                        SysEvent.log (5, 840, base.signature, "Negative Acknowledge response from unit " + Integer.toString (unit));
                        respond (resp, 310, activityId, -2);
                        return false;
                    }

                    respond (resp, 310, activityId, value);
                    break;
                }

                // A read covers at most 8 bytes per request.
                if (levelValue > 8)
                {
                    sendBadRequest (resp);
                    return false;
                }

                if ( (base = findNetwork (p, network)) == null)
                {
                    respond (resp, 311, activityId, 0);
                    return false;
                }

                address = networkValue % 256;
                unit = networkValue / 256;
                int length = levelValue;
                String multi = "310 " + activityId + " ";
                int[] values = null;

                // The loop splits the run at the 256-byte boundary of each unit. With address 250
                // and count 8, the first pass reads 6 bytes, 250 to 255, from the unit, and the
                // next pass reads the remaining 2 from the next unit starting at address 0.
                while (length > 0)
                {
                    int span = length;
                    if (length + address > 256) { span = 256 - address; }

                    // A missing unit fills its span with -1, and a failed or empty read fills it
                    // with -2. Each pass therefore adds exactly span entries, and the reply
                    // carries count values whenever count is positive.
                    if ( (u = base.getUnit (unit)) == null)
                    {
                        for (int i = 0; i < span; i++) { multi += "-1 "; }
                        address = 0;
                        length -= span;
                        unit++;
                    }
                    else
                    {
                        ReadStatusCommand rs = new ReadStatusCommand();
                        rs.context = context.getTrace();
                        rs.setNetwork (base);

                        rs.buildRead (unit, address, span);

                        try { rs.execute(); }
                        catch (CBusCommandException e)
                        {
                            e.report();
                            for (int i = 0; i < span; i++) { multi += "-2 "; }
                            length -= span;
                            address = 0;
                            unit++;
                            continue;
                        }

                        // The loop below reads values[0] through values[span-1] as the bytes
                        // starting at address.
                        if ( (values = rs.getValues (address, span)) == null)
                        {
                            for (int i = 0; i < span; i++) { multi += "-2 "; }
                            address = 0;
                            length -= span;
                            unit++;
                            continue;
                        }

                        for (int i = 0; i < span; i++) { multi += Integer.toString (values[i]) + " "; }

                        address = 0;
                        length -= span;
                        unit++;
                    }
                }

                resp.sendLine (multi.substring (0, multi.length() - 1));
                break;
            }

            // Item 10 treats each index as one of sixteen terminals per unit, so index 35 is
            // terminal 3 of unit 2. Only CBusOutputUnit units are read. Other unit types and
            // missing terminals give -1.
            case 10:
            {
                CBusBaseNetwork base;

                if ( (base = findNetwork (p, network)) == null)
                {
                    respond (resp, 311, activityId, 0);
                    return false;
                }

                if (type.equalsIgnoreCase ("get"))
                {
                    String res = "310 " + activityId + " ";
                    CBusTerminal cbt;

                    for (int i = networkValue; i < (networkValue + levelValue); i++)
                    {
                        CBusUnit unit;
                        if ( (unit = base.getUnit (i / 16)) == null) { res += "-1 "; }
                        else if (unit instanceof CBusOutputUnit)
                        {
                            CBusOutputUnit oUnit = (CBusOutputUnit)unit;
                            if ( (cbt = oUnit.getTerminal (i % 16)) == null) { res += "-1 "; }
                            else
                            {
                                cbt.getStatus();
                                res += Integer.toString (cbt.getStatus()) + " ";
                            }
                        }
                        else { res += "-1 "; }
                    }

                    resp.sendLine (res.substring (0, res.length() - 1));
                }
                else { sendBadRequest (resp); }
                break;
            }

            // Item 8 reads level bytes. It uses the same unit and address split, the same 8-entry
            // cap and the same boundary splitting as the item 9 read. It has no set form, so a set
            // request is handled as a read.
            case 8:
            {
                CBusBaseNetwork base;
                CBusUnit u;

                if (levelValue > 8)
                {
                    sendBadRequest (resp);
                    return false;
                }

                if ( (base = findNetwork (p, network)) == null)
                {
                    respond (resp, 311, activityId, 0);
                    return false;
                }

                int address = networkValue % 256;
                int unit = networkValue / 256;
                int length = levelValue;
                String res = "310 " + activityId + " ";
                int[] values = null;

                while (length > 0)
                {
                    int span = length;
                    if (length + address > 256) { span = 256 - address; }

                    if ( (u = base.getUnit (unit)) == null)
                    {
                        for (int i = 0; i < span; i++) { res += "-1 "; }
                        address = 0;
                        length -= span;
                        unit++;
                    }
                    else
                    {
                        ReadLevelCommand rl = new ReadLevelCommand();
                        rl.context = context.getTrace();
                        rl.setNetwork (base);

                        rl.buildRead (unit, address, span);

                        try { rl.execute(); }
                        catch (CBusCommandException e)
                        {
                            e.report();
                            for (int i = 0; i < span; i++) { res += "-1 "; }
                            length -= span;
                            address = 0;
                            unit++;
                            continue;
                        }

                        // Unlike item 9, an exception or an empty value array fills the span with
                        // -1 here, so the reply looks the same as for a missing unit.
                        if ( (values = rl.getValues (address, span)) == null)
                        {
                            for (int i = 0; i < span; i++) { res += "-1 "; }
                            address = 0;
                            length -= span;
                            unit++;
                            continue;
                        }

                        for (int i = 0; i < span; i++) { res += Integer.toString (values[i]) + " "; }
                        address = 0;
                        length -= span;
                        unit++;
                    }
                }

                resp.sendLine (res.substring (0, res.length() - 1));
                break;
            }

            // For set, the unit at the offset is invalidated and the reply is 0. A missing unit
            // answers 311, as an unresolved network does. A get answers 0 without touching any
            // unit.
            case 15:
            {
                CBusBaseNetwork base;

                if ( (base = findNetwork (p, network)) == null)
                {
                    respond (resp, 311, activityId, 0);
                    return false;
                }

                if (type.equalsIgnoreCase ("set"))
                {
                    String r = "310 " + activityId + " ";
                    CBusUnit cu;
                    if ( (cu = base.getUnit (networkValue)) == null)
                    {
                        respond (resp, 311, activityId, 0);
                        return false;
                    }

                    cu.invalidate ();

                    respond (resp, 310, activityId, 0);
                }
                else { respond (resp, 310, activityId, 0); }
                break;
            }

            // Item 2 reads group levels through readLevel, so -2 marks a group that fails the
            // state check and -1 marks a missing group.
            case 2:
            {
                CBusApplication application;
                ApplicationGroup group;

                if ( (application = findGroup (p, network)) == null)
                {
                    respond (resp, 311, activityId, 0);
                    return false;
                }

                if (type.equalsIgnoreCase ("get"))
                {
                    String res = "310 " + activityId + " ";
                    for (int i = networkValue; i < (networkValue + levelValue); i++)
                    { res += Integer.toString (readLevel (application,  i)) + " "; }

                    resp.sendLine (res.substring (0, res.length() - 1));
                }
                else
                {
                    if ( (group = application.findTerminal (networkValue)) == null)
                    {
                        respond (resp, 310, activityId, -1);
                        return false;
                    }

                    // A set ramps the group at the offset to the value, passing the -1 and false
                    // arguments as given. Success answers with the value and failure answers -2.
                    if (group.rampTo (value, -1, false, resp.createResultInfo()) == true)
                    { respond (resp, 310, activityId, value); }
                    else { respond (resp, 310, activityId, -2); }
                }

                break;
            }

            // Item 3 uses four terminals per unit, so index 9 is terminal 1 of unit 2. A unit
            // failing the isState(3) check gives -2 before its type is tested. Units that are not
            // output units, and missing terminals, give -1.
            case 3:
            {
                CBusBaseNetwork base;

                if ( (base = findNetwork (p, network)) == null)
                {
                    respond (resp, 311, activityId, 0);
                    return false;
                }

                if (type.equalsIgnoreCase ("get"))
                {
                    String res = "310 " + activityId + " ";
                    CBusTerminal cbt;

                    for (int i = networkValue; i < (networkValue + levelValue); i++)
                    {
                        CBusUnit unit;
                        if ( (unit = base.getUnit (i / 4)) == null) { res += "-1 "; }
                        else
                        {
                            if (unit.isState (3) == false) { res += "-2 "; }
                            else if (unit instanceof CBusOutputUnit == false) { res += "-1 "; }
                            else
                            {
                                CBusOutputUnit oUnit = (CBusOutputUnit)unit;
                                if ( (cbt = oUnit.getTerminal (i % 4)) == null) { res += "-1 "; }
                                else { res += Integer.toString (cbt.getLevel()) + " "; }
                            }
                        }
                    }

                    resp.sendLine (res.substring (0, res.length() - 1));
                }
                else { sendBadRequest (resp); }
                break;
            }

            // Item 12 reports each light-cell unit's rawLevel after CBusPECellUnit.convertLevel
            // turns it into the reported number. Other unit types give -1.
            case 12:
            {
                CBusBaseNetwork base;

                if ( (base = findNetwork (p, network)) == null)
                {
                    respond (resp, 311, activityId, 0);
                    return false;
                }

                if (type.equalsIgnoreCase ("get"))
                {
                    String res = "310 " + activityId + " ";
                    for (int i = networkValue; i < (networkValue + levelValue); i++)
                    {
                        CBusUnit unit;
                        if ( (unit = base.getUnit (i)) == null) { res += "-1 "; }
                        else
                        {
                            if (unit instanceof CBusPECellUnit == false) { res += "-1 "; }
                            else
                            {
                                CBusPECellUnit peUnit = (CBusPECellUnit)unit;
                                res += Integer.toString (CBusPECellUnit.convertLevel (peUnit.rawLevel)) + " ";
                            }
                        }
                    }

                    resp.sendLine (res.substring (0, res.length() - 1));
                }
                else { sendBadRequest (resp); }
                break;
            }

            case 13:
            {
                CBusBaseNetwork base;

                if ( (base = findNetwork (p, network)) == null)
                {
                    respond (resp, 311, activityId, 0);
                    return false;
                }

                if (type.equalsIgnoreCase ("get"))
                {
                    String res = "310 " + activityId + " ";
                    for (int i = networkValue; i < (networkValue + levelValue); i++)
                    {
                        CBusUnit unit;
                        // Reading is reported as high byte followed by low byte
                        if ( (unit = base.getUnit (i)) == null) { res += "-1 "; }
                        else if (unit instanceof CBusTemperatureSensor)
                        {
                            CBusTemperatureSensor sensor = (CBusTemperatureSensor)unit;
                            // With highByte 1 and lowByte 44, the result is 256 plus 44, reported
                            // as 300. Both sensor types use the same formula.
                            res += Integer.toString ((sensor.highByte << 8) + sensor.lowByte) + " ";
                        }
                        else if (unit instanceof CBusTemperatureSensorPro)
                        {
                            CBusTemperatureSensorPro sensor = (CBusTemperatureSensorPro)unit;
                            res += Integer.toString ((sensor.highByte << 8) + sensor.lowByte) + " ";
                        }
                        else { res += "-1 "; }
                    }

                    resp.sendLine (res.substring (0, res.length() - 1));
                }
                else { sendBadRequest (resp); }
                break;
            }

            // Item 14 maps unit state 2 to 1, state 3 to 0 and any other state to 2. A missing
            // unit gives -1.
            case 14:
            {
                CBusBaseNetwork base;

                if ( (base = findNetwork (p, network)) == null)
                {
                    respond (resp, 311, activityId, 0);
                    return false;
                }

                if (type.equalsIgnoreCase ("get"))
                {
                    String res = "310 " + activityId + " ";
                    for (int i = networkValue; i < (networkValue + levelValue); i++)
                    {
                        CBusUnit unit;
                        int s;
                        if ( (unit = base.getUnit (i)) == null) { res += "-1 "; }
                        else
                        {
                            switch (s = unit.getState())
                            {
                                case 2: res += "1 "; break;
                                case 3: res += "0 "; break;
                                default: res += "2 "; break;
                            }
                        }
                    }

                    resp.sendLine (res.substring (0, res.length() - 1));
                }
                else { sendBadRequest (resp); }
                break;
            }

            // Item 7 reads terminal levels with the same sixteen-per-unit split as item 10, and
            // accepts both CBusOutputUnit and CBus2OutputUnit.
            case 7:
            {
                CBusBaseNetwork base;

                if ( (base = findNetwork (p, network)) == null)
                {
                    respond (resp, 311, activityId, 0);
                    return false;
                }

                if (type.equalsIgnoreCase ("get"))
                {
                    String res = "310 " + activityId + " ";
                    CBusTerminal cbt;

                    for (int i = networkValue; i < (networkValue + levelValue); i++)
                    {
                        CBusUnit unit;
                        if ( (unit = base.getUnit (i / 16)) == null) { res += "-1 "; }
                        else if (unit instanceof CBusOutputUnit)
                        {
                            CBusOutputUnit oUnit = (CBusOutputUnit)unit;
                            if ( (cbt = oUnit.getTerminal (i % 16)) == null) { res += "-1 "; }
                            else { res += Integer.toString (cbt.getLevel()) + " "; }
                        }
                        else if (unit instanceof CBus2OutputUnit)
                        {
                            CBus2OutputUnit oUnit = (CBus2OutputUnit)unit;
                            if ( (cbt = oUnit.getTerminal (i % 16)) == null) { res += "-1 "; }
                            else { res += Integer.toString (cbt.getLevel()) + " "; }
                        }
                        else { res += "-1 "; }
                    }

                    resp.sendLine (res.substring (0, res.length() - 1));
                }
                else { sendBadRequest (resp); }
                break;
            }

            // Item 1 ignores the verb and the network argument.
            case 1:
            {
                // Network 0 reports the registry-wide value
                if (networkValue == 0) { respond (resp, 310, activityId, CGate.manager.getState()); }
                else
                {
                    // Any other offset is resolved from the offset text itself. When nothing
                    // resolves, the reply is -1 rather than the 311 used elsewhere.
                    CBusBaseNetwork b;
                    if ( (b = findNetwork (p, offset)) == null)
                    { respond (resp, 310, activityId, -1); }
                    else { respond (resp, 310, activityId, b.getState()); }
                }
                break;
            }

            // Item 6 replies with the application's count, whether the verb is get or set.
            case 6:
            {
                CBusApplication application;

                if ( (application = findGroup (p, network)) == null)
                {
                    respond (resp, 311, activityId, 0);
                    return false;
                }

                respond (resp, 310, activityId, application.getCount());
                break;
            }

            // Item 5 replies 1 while the network's sync state string equals syncing and 0
            // otherwise, whatever the verb.
            case 5:
            {
                CBusBaseNetwork base;

                if ( (base = findNetwork (p, network)) == null)
                {
                    respond (resp, 311, activityId, 0);
                    return false;
                }

                respond (resp, 310, activityId, base.getSyncState().equals("syncing") ? 1 : 0);
                break;
            }

            // Any other item code is a bad request.
            default: sendBadRequest (resp); break;
        }

        // Handled requests also return false. The reply line, not the return value, carries the
        // outcome.
        return false;
    }

    /**
     * Formats a three-field reply line of code, request id and one number, separated by single
     * spaces, such as 310 abc 42.
     */
    private static void respond (Response r, int code, String requestId, int response)
    { r.sendLine (Integer.toString (code) + " " + requestId + " " + Integer.toString (response)); }

    /**
     * Resolves the address with a new AddressResolver, passing the principal as the project and
     * asking for a unique object. A network is returned as it is, and an application yields its
     * parent network. A parse failure or any other object type yields null, which callers turn
     * into a 311 reply, or -1 for item 1.
     */
    private static CBusBaseNetwork findNetwork (String project, String address)
    {
        AddressResolver resolver = new AddressResolver();
        ManagedObject mo;

        try { mo = resolver.getUniqueObject (project, address, false, null); }
        catch (AddressParseException e) { return null; }

        if (mo instanceof CBusBaseNetwork) { return (CBusBaseNetwork)mo; }
        else if (mo instanceof CBusApplication) { return ((CBusApplication)mo).getNetwork(); }
        else { return null; }
    }

    /**
     * Counterpart of findNetwork for callers that need an application. A resolved network gives
     * its default application, looked up with false, and an application is returned as it is.
     * Anything else, or a parse failure, gives null.
     */
    private static CBusApplication findGroup (String project, String address)
    {
        AddressResolver resolver = new AddressResolver();
        ManagedObject mo;

        try { mo = resolver.getUniqueObject (project, address, false, null); }
        catch (AddressParseException e) { return null; }

        if (mo instanceof CBusBaseNetwork) { return ((CBusBaseNetwork)mo).getDefaultApplication (false); }
        else if (mo instanceof CBusApplication) { return (CBusApplication)mo; }

        return null;
    }

    /**
     * Returns -1 for a null application or a missing group, -2 when the group fails the isState(3)
     * check, and the group's level otherwise. Callers append the result directly, so these
     * negative values reach the reply.
     */
    private static int readLevel (CBusApplication application, int address)
    {
        ApplicationGroup group;

        if (application == null) { return -1; }

        group = application.findTerminal (address);
        if (group == null) { return -1; }
        else if (group.isState (3) == false) { return -2; }
        return group.getLevel();
    }

    /**
     * Works like readLevel without the state check, so it returns the group's level even when
     * readLevel would give -2.
     */
    private static int readStoredLevel (CBusApplication application, int address)
    {
        ApplicationGroup group;

        if (application == null) { return -1; }

        group = application.findTerminal (address);
        if (group == null) { return -1; }
        return group.getLevel();
    }
}
