/*
 * Holds a per-unit table of clock states and, in static helpers, decides clock actions for a list
 * of unit summaries. computeClockFixes wraps each IntParser summary in a ClockFixData and assigns
 * actions in ranked passes. The passes share one running count of clocks kept or enabled, so
 * earlier passes win the limited places. describe turns one summary into a space-separated
 * key=value line.
 */
package unnamed;

import com.brinono.cgate.cbus.core.fix.ClockFixData;

import java.util.ArrayList;

public class ClockSchedule
{
    private UnitSlot primary;
    private UnitSlot secondary;
    private SerialNumber key;
    private ResourceHolder burdenRef;
    private NetworkDiscoverer ownerRef;
    /**
     * Indexed by unit number; only the owner constructor allocates it, with 255 entries covering 0
     * to 254.
     */
    UnitTable[] units;
    ClockStatusOwner statusOwner;
    
    private ClockSchedule(final NetworkDiscoverer networkDiscoverer, final UnitSlot unitSlot, final UnitSlot unitSlot2) {
    }
    
    private ClockSchedule(final NetworkDiscoverer networkDiscoverer, final UnitSlot unitSlot, final UnitSlot unitSlot2, final SerialNumber serialNumber) {
    }
    
    private ClockSchedule(final ClockStatusOwner owner) {
        this.units = new UnitTable[255];
    }
    
    protected void setUnitState(final int n, final int state) {
        final UnitTable unitTable = this.units[n];
        unitTable.state = state;
    }
    
    public int getUnitState(final int n) {
        final UnitTable unitTable;
        return (unitTable = this.units[n]).state;
    }
    
    public UnitTable getUnit(final int n) {
        return this.units[n];
    }
    
    /**
     * Returns true as soon as any of the 255 entries has state 3, checking from index 0 upward;
     * every entry must be non-null.
     */
    public boolean anyClockEnabled() {
        for (int i = 0; i < 255; ++i) {
            if (this.units[i].isState3()) {
                return true;
            }
        }
        return false;
    }

    public ClockSchedule() {
    }
    
    /**
     * Decides a clock action for every unit, enabling at most {@code n} clocks.
     * Units at {@code address} are preferred; the remaining units with output
     * units get their clocks disabled.
     */
    public static ArrayList<ClockFixData> computeClockFixes(final ArrayList<IntParser> list, final int address, final int n) {
        final ArrayList<ClockFixData> fixes = new ArrayList<ClockFixData>();
        int count = 0;
        // All summaries are wrapped before any pass runs, so every pass sees the full list in
        // input order, and the result keeps that order.
        for (final IntParser unitData : list) {
            fixes.add(new ClockFixData(unitData));
        }
        // The first pass keeps clocks that are already enabled and active, at any address, while
        // places remain.
        for (final ClockFixData data : fixes) {
            if (count >= n) {
                break;
            }
            if (data.unit.outputUnits > 0 && data.unit.clocksEnabled > 0 && data.unit.clocksActive > 0) {
                data.action = ClockFixData.ClockAction.DO_NOTHING;
                count++;
            }
        }
        // Next, enabled but inactive clocks are kept: those at the preferred address first, then
        // the rest.
        for (final ClockFixData data : fixes) {
            if (count >= n) {
                break;
            }
            if (data.action == ClockFixData.ClockAction.UNKNOWN && data.unit.address == address && data.unit.outputUnits > 0 && data.unit.clocksEnabled > 0) {
                data.action = ClockFixData.ClockAction.DO_NOTHING;
                count++;
            }
        }
        for (final ClockFixData data : fixes) {
            if (count >= n) {
                break;
            }
            if (data.action == ClockFixData.ClockAction.UNKNOWN && data.unit.outputUnits > 0 && data.unit.clocksEnabled > 0) {
                data.action = ClockFixData.ClockAction.DO_NOTHING;
                count++;
            }
        }
        // Disabled clocks are enabled only if places are still free, preferred address first;
        // ENABLE_FIRST_CLOCK marks a choice made while count is still 0, that is, when no clock
        // was kept.
        for (final ClockFixData data : fixes) {
            if (count >= n) {
                break;
            }
            if (data.action == ClockFixData.ClockAction.UNKNOWN && data.unit.address == address && data.unit.outputUnits > 0 && data.unit.clocksEnabled == 0) {
                if (count == 0) {
                    data.action = ClockFixData.ClockAction.ENABLE_FIRST_CLOCK;
                } else {
                    data.action = ClockFixData.ClockAction.ENABLE_CLOCK;
                }
                count++;
            }
        }
        for (final ClockFixData data : fixes) {
            if (count >= n) {
                break;
            }
            if (data.action == ClockFixData.ClockAction.UNKNOWN && data.unit.outputUnits > 0 && data.unit.clocksEnabled == 0) {
                if (count == 0) {
                    data.action = ClockFixData.ClockAction.ENABLE_FIRST_CLOCK;
                } else {
                    data.action = ClockFixData.ClockAction.ENABLE_CLOCK;
                }
                count++;
            }
        }
        // This pass has no count check, so every unit with outputs that is still UNKNOWN gets an
        // action, and its clocks are disabled if enabled. Units with no output units are skipped
        // by every pass. Example with n=2 and address 5: A at 3 is enabled and active, B at 5 is
        // disabled, and C at 7 is enabled but inactive. The first pass keeps A (count 1), the
        // third keeps C (count 2), the enabling passes stop at once, and B gets DO_NOTHING here.
        // With n=0 every earlier pass breaks immediately and all enabled clocks are disabled.
        for (final ClockFixData data : fixes) {
            if (data.action == ClockFixData.ClockAction.UNKNOWN && data.unit.outputUnits > 0) {
                if (data.unit.clocksEnabled > 0) {
                    if (data.unit.clocksActive > 0) {
                        data.action = ClockFixData.ClockAction.DISABLE_LAST_CLOCK;
                        continue;
                    }
                    data.action = ClockFixData.ClockAction.DISABLE_CLOCK;
                    continue;
                }
                data.action = ClockFixData.ClockAction.DO_NOTHING;
            }
        }
        return fixes;
    }
    
    /**
     * Always starts with address and output_units; the clock and burden fields follow only when
     * output_units is above 0, e.g. "address=4 output_units=0".
     */
    public static String describe(final IntParser intParser) {
        final String s = new StringBuilder("address=").append(intParser.address).toString();
        String s1 = s + " output_units=" + intParser.outputUnits;
        if (intParser.outputUnits > 0) {
            final String s2 = s1 + " clocks_enabled=" + intParser.clocksEnabled;
            final String s3 = s2 + " clocks_active=" + intParser.clocksActive;
            s1 = s3 + " burdens_enabled=" + intParser.burdensEnabled;
        }
        return s1;
    }
}
