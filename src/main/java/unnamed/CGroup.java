package unnamed;

import com.brinono.cgate.cbus.dev.CBusTerminal;
import com.brinono.cgate.sys.AddressParseException;
import com.brinono.cgate.sys.SysEvent;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.Vector;

/**
 * A C-Group is a named collection of C-Gate objects.
 * <p/>
 *
 * In power mode it totals the power usage of its terminals,
 * otherwise it sends On, Off and Ramp commands to all of its groups.
 *
 */
public final class CGroup extends ConfigurableComponent {

    /**
     * Mode values are compared only against each other; the constructor sets either MODE_POWER or
     * MODE_SWITCH, so MODE_NONE lasts only until construction finishes.
     */
    private static final int MODE_NONE = 0;//                None.

    private static final int MODE_POWER = 1;//                Power usage.

    private static final int MODE_SWITCH = 2;//                Switching.


    /**
     * Mode of operation of this object, none, power, switch.
     */
    private int mode = MODE_NONE;


    /**
     * CGroup requires a list of objects to control together.
     */
    private Vector<String> members;

    /**
     * The name of this CGroup.
     */
    private StringParameter nameProperty =
            new StringParameter("Name",
                    "The name of this CGroup",
                    2,
                    3,
                    null,
                    null);

    /**
     * The combined power usage of all the members of this CGroup.
     */
    LongParameter powerProperty;


    /**
     * The "On" method, turns on the CGroup.
     */
    private ExposedMethod onMethod;

    /**
     * The "Off" method, turns off the CGroup.
     */
    private ExposedMethod offMethod;

    /**
     * The "Ramp" method, ramps the CGroup.
     */
    private ExposedMethod rampMethod;

    /**
     * true if a member could not be resolved.
     */
    private boolean hasErrors = false;

    /**
     * Not used.
     */
    private long timestamp;

    /**
     * the current power.
     */
    private long power = 0;

    /**
     * Construct a CGroup object.
     *
     * @param name the name of the CGroup.
     * @param type "power" for power mode, anything else for switching.
     * @param members a list of strings for the Objects to control.
     */
    public CGroup(String name, String type, Vector<String> members) {

        // The name property is registered before its value is assigned, which happens at the end
        // of the constructor.
        properties.register(nameProperty);

        // The range is the full long range, so the property never rejects a total; PowerUpdate
        // fills in the value when it is read.
        powerProperty = new LongParameter("Power",
                "The combine power usage of all the members of this group",
                2,
                8,
                new PowerUpdate(this),
                0,
                Long.MIN_VALUE,
                Long.MAX_VALUE);

        properties.register(powerProperty);


        onMethod = new ExposedMethod("On", "Turn off all the menbers of this CGroup", 3, new OnCommand(this));
        methods.register(onMethod);

        offMethod = new ExposedMethod("Off", "Turn off all the menbers of this CGroup", 3, new OffCommand(this));
        methods.register(offMethod);

        rampMethod = new ExposedMethod("Ramp", "Ramp CGroup members to <level> in <time>", 3, new RampCommand(this));
        methods.register(rampMethod);

        // The name is also used as the registry key below, so two CGroups with the same name share
        // one key.
        signature.assign(name, null, false);

        // Any type other than "power" (case-insensitive), including a misspelt one, selects
        // switching mode.
        if (type.equalsIgnoreCase("power")) {
            this.mode = MODE_POWER;
            this.members = members;
        } else {
            this.mode = MODE_SWITCH;
            this.members = members;
        }

        // The object registers itself before the name property is set, so a lookup during this
        // window sees an empty name value.
        ObjectRegistry.register(name, this);

        nameProperty.value = name;
    }

    /**
     * Calculate the power usage of all the members of this group.
     *
     * @param poll true if the power should be asked for.
     *
     * @return long the total power.
     */
    long calculatePower(boolean poll) {

        // The parser instance is discarded; only the static resolveAddress is used.
        new AddressResolver();

        EntityList cache;

        long power =0;

        Enumeration e = members.elements();

        while (e.hasMoreElements()) {

            String elem = (String) e.nextElement();

            try {

                // Members are resolved again on every call, so changes in the network show up
                // without rebuilding the group.
                cache = AddressResolver.resolveAddress(null, elem, false, null);

            } catch (AddressParseException ape) {

                // hasErrors is cleared again each time resolveMembers resolves the members for
                // switching.
                this.hasErrors = true;
                reportUnknown(elem);
                continue;
            }

            // An address that resolves to nothing counts as an error, the same as one that cannot
            // be parsed.
            if ( cache == null || cache.events.size() == 0) {

                hasErrors = true;
                reportUnknown(elem);
                continue;
            }

            Enumeration the = cache.events.elements();

            while (the.hasMoreElements()) {

                ManagedObject mo = (ManagedObject) the.nextElement();

                if (mo instanceof CBusTerminal) {

                    CBusTerminal term = (CBusTerminal) mo;

                    // When polling, the terminal refreshes before its value is read, so the sum
                    // uses fresh readings; without polling it uses cached values.
                    if (poll==true) {
                        term.onTick();
                    }

                    // No overflow check; the sum wraps if the totals exceed the long range.
                    power += term.powerUsage;

                    continue;
                }

                // A resolved object that is not a terminal is reported under the member string
                // that produced it, once for each such object.
                reportUnknown(elem);
                hasErrors = true;

            }
        }

        return power;
    }

    /**
     * Resolve the members. Turn addresses into actual objects.
     *
     * @param members  the members.
     *
     * @return all the CGate objects for this CGroup.
     */
    private ArrayList<ApplicationGroup> resolveMembers(Vector<String> members) {

        // The parser instance is discarded; only the static resolveAddress is used.
        new AddressResolver();

        EntityList cache;

        ArrayList<ApplicationGroup> targets = new ArrayList<ApplicationGroup>();

        this.hasErrors = false;

        Enumeration e = members.elements();

        while (e.hasMoreElements()) {

            String elem = (String) e.nextElement();

            try {

                cache = AddressResolver.resolveAddress(null, elem, false, null);

            } catch (AddressParseException ape) {

                this.hasErrors = true;
                reportUnknown(elem);
                continue;
            }

            if ( cache == null || cache.events.size() == 0) {

                reportUnknown(elem);
                this.hasErrors = true;
                continue;
            }

            Enumeration the = cache.events.elements();

            while (the.hasMoreElements()) {

                ManagedObject mo = (ManagedObject) the.nextElement();

                // Only ApplicationGroup objects become targets; anything else marks the group as
                // in error.
                if (mo instanceof ApplicationGroup) {

                    ApplicationGroup cg = (ApplicationGroup) mo;

                    targets.add(cg);

                    continue;
                }

                reportUnknown(elem);
                this.hasErrors = true;

            }
        }

        return targets;
    }

    /**
     * Turns on all the members in the C-Group.
     *
     * @param poll true if the status should be polled.
     * @param unit the destination of the response.
     *
     * @return true if the method succeeds.
     */
    public final boolean sendOn(boolean poll, CBusUnitInfo unit) {

        boolean result=true;

        // On, Off and Ramp do nothing in power mode and report failure.
        if (this.mode != MODE_SWITCH) {
            return false;
        }

        ArrayList<ApplicationGroup> targets = resolveMembers(members);

        // Nothing is sent unless every target is present and responding; a partly reachable group
        // is left untouched.
        boolean ready = isReady(targets, false);

        if (!ready) {
            return false;
        }

        Iterator<ApplicationGroup> i = targets.iterator();

        while (i.hasNext()) {

            ApplicationGroup appGroup = (ApplicationGroup) i.next();

            boolean response = appGroup.turnOn(unit, false);

            // Every target is still sent the command after one fails; the result is true only if
            // all succeed.
            result = (result && response);
        }

        return result;
    }

    /**
     * Calls off() for all the members in the C-Group.
     *
     * @param poll boolean true if the status should be polled.
     * @param unit CBusUnitInfo for responses from off().
     *
     * @return boolean true if all the off calls were successful.
     */
    public final boolean sendOff(boolean poll, CBusUnitInfo unit) {

        boolean result=true;

        if (this.mode != MODE_SWITCH) {
            return false;
        }

        ArrayList<ApplicationGroup> targets = resolveMembers(members);

        boolean ready = isReady(targets, false);

        if (!ready) {
            return false;
        }

        Iterator<ApplicationGroup> i = targets.iterator();

        while (i.hasNext()) {

            ApplicationGroup appGroup = (ApplicationGroup) i.next();

            boolean response = appGroup.turnOff(unit, false);

            result = (result && response);
        }

        return result;
    }

    /**
     * Ramp the members in this CGroup.
     *
     * @param poll true if the request should poll.
     * @param level The new level.
     * @param time The time.
     *  @param unit the unit for responses.
     *
     * @return boolean true if the operation succeeded.
     */
    public final boolean sendRamp(boolean poll, int level, int time, CBusUnitInfo unit) {

        boolean result=true;

        if (this.mode != MODE_SWITCH) {
            return false;
        }

        ArrayList<ApplicationGroup> targets = resolveMembers(members);

         boolean ready = isReady(targets, false);

        if (!ready) {
            return false;
        }

        Iterator<ApplicationGroup> i = targets.iterator();

        while (i.hasNext()) {

            ApplicationGroup appGroup = (ApplicationGroup) i.next();

            boolean response = appGroup.rampTo(level, time, false, unit);

            result = (result && response);

       }

         return result;

    }

    /**
     * true if the destination is present and responding.
     *
     * @param targets the resolved members.
     * @param poll true to skip the checks.
     *
     * @return boolean.
     */
    private boolean isReady(ArrayList<ApplicationGroup> targets,  boolean poll) {

        boolean result = true;

        // The send methods always pass false, so the checks always run.
        if (poll) {
            return true;
        }


        // This covers errors from the current resolution, because resolveMembers clears the flag
        // before resolving.
        if (hasErrors) {
            return false;
        }
        
        // An empty member list is treated as not ready, so commands to an empty group fail.
        if (targets==null || targets.size() ==0) {
            return false;
        }
        Iterator<ApplicationGroup> i = targets.iterator();
        while (i.hasNext()) {
             ApplicationGroup appGroup = (ApplicationGroup) i.next();

             // && short-circuits, so after the first group that does not respond, the remaining
             // groups are not checked.
             result = (result && appGroup.isState(3));
        }

        return result;
    }

    /**
     * Report an unknown object.
     *
     * @param unknown string representing the name of the unknown object.
     *
     * @return void.
     */
    private void reportUnknown(String unknown) {

        // Logged at level 1 with code 937, once per unresolved or wrongly typed object.
        SysEvent.log(1, 937, signature, "Unknown object " + unknown + " in C-Group");

    }

    /**
     * Called by the Ticker.
     *
     * @return void.
     */
    @Override
    public final void onTick() {

        switch (mode) {

            case MODE_POWER:
                // The ticker polls the terminals; property reads through PowerUpdate do not.
                power = calculatePower(true);
                SysEvent.log(3, 701, signature, "power=" + Long.toString(power));
                return;

            case MODE_SWITCH: {

                ArrayList<ApplicationGroup> targets = resolveMembers(members);

                Iterator<ApplicationGroup> i = targets.iterator();

                while (i.hasNext()) {

                   ApplicationGroup ag = (ApplicationGroup) i.next();

                   // Each group is ticked separately; the result of resolution errors is only
                   // logged, not acted on.
                   ag.onTick();

                }

            }
            // MODE_SWITCH falls through to here after its loop, which just returns.
            default:
            case MODE_NONE:
                return;
        }
    }


}
