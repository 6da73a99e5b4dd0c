/*
 * Decides, from one clock summary per unit, which units keep, gain or lose an enabled clock. Each
 * summary is wrapped in a ClockFixData, then the list is walked in a fixed order of passes; after
 * the first, each pass only touches entries still UNKNOWN, so an earlier pass wins. The shared
 * counter disables counts units picked to keep or enable a clock, and once it reaches maxDisables
 * the capped passes stop, while the last pass has no cap and turns off every clock still enabled.
 */
package unnamed;

import com.brinono.cgate.cbus.core.fix.ClockFixData;
import com.brinono.cgate.cbus.core.fix.ClockFixData.ClockAction;

import java.util.ArrayList;

public final class ClockFixPlanner {

    public static ArrayList<ClockFixData> planClockFixes(ArrayList<IntParser> summaries, int pciAddress, int maxDisables) {
        // Get the current clock states.
        ArrayList<ClockFixData> dataList = new ArrayList<ClockFixData>();
        for (IntParser summary : summaries) {
            dataList.add(new ClockFixData(summary));
        }

        // Example with maxDisables 2: A has an active enabled clock, B is the gateway with an
        // enabled inactive clock, C has an enabled clock. Pass one keeps A (count 1), pass two
        // keeps B (count 2), the capped passes then break, and the last pass gives C
        // DISABLE_CLOCK. With maxDisables 0 every capped pass breaks at once.
        int disables = 0;
        // Priority #1:
        // From all units, leave the first unit that we find with clocks enabled active and enabled.
        for (ClockFixData data : dataList) {
            // This pass does not stop at the first match: every unit with output units whose
            // clocks are enabled and active is kept until the cap is reached.
            if (disables < maxDisables) {
                if (data.unit.outputUnits > 0 && data.unit.clocksEnabled > 0 && data.unit.clocksActive > 0) {
                    data.action = ClockAction.DO_NOTHING;
                    disables++;
                }
            } else {
                break;
            }
        }
        // Priority #2:
        // Are there any units owned by the gateway that have clocks enabled?
        for (ClockFixData data : dataList) {
            if (disables < maxDisables) {
                // Only the unit at the gateway's address qualifies here, so it is kept ahead of
                // other enabled clocks in the next pass.
                if (data.action == ClockAction.UNKNOWN && data.unit.address == pciAddress) {
                    // Owned by the gateway.
                    if (data.unit.outputUnits > 0 && data.unit.clocksEnabled > 0) {
                        // Clock enabled.
                        data.action = ClockAction.DO_NOTHING;
                        disables++;
                    }
                }
            } else {
                break;
            }
        }
        // Priority #3:
        // Are there any other units with clocks enabled?
        for (ClockFixData data : dataList) {
            if (disables < maxDisables) {
                if (data.action == ClockAction.UNKNOWN) {
                    if (data.unit.outputUnits > 0 && data.unit.clocksEnabled > 0) {
                        // Clock enabled.
                        data.action = ClockAction.DO_NOTHING;
                        disables++;
                    }
                }
            } else {
                break;
            }
        }
        // Priority #5:
        // Are there any units owned by the gateway that have clocks disabled?
        for (ClockFixData data : dataList) {
            if (disables < maxDisables) {
                if (data.action == ClockAction.UNKNOWN && data.unit.address == pciAddress) {
                    // Owned by the gateway.
                    if (data.unit.outputUnits > 0 && data.unit.clocksEnabled == 0) {
                        // Clock disabled.
                        if (disables == 0) {
                            data.action = ClockAction.ENABLE_FIRST_CLOCK;
                        } else {
                            data.action = ClockAction.ENABLE_CLOCK;
                        }
                        disables++;
                    }
                }
            } else {
                break;
            }
        }
        // Priority #6:
        // Are there any units with clocks disabled?
        for (ClockFixData data : dataList) {
            if (disables < maxDisables) {
                if (data.action == ClockAction.UNKNOWN) {
                    if (data.unit.outputUnits > 0 && data.unit.clocksEnabled == 0) {
                        // Clock disabled.
                        if (disables == 0) {
                            data.action = ClockAction.ENABLE_FIRST_CLOCK;
                        } else {
                            data.action = ClockAction.ENABLE_CLOCK;
                        }
                        disables++;
                    }
                }
            } else {
                break;
            }
        }
        // Priority #4:
        // Disable the clocks on all remaining units.
        for (ClockFixData data : dataList) {
            // Units with no output units get no action from any pass, and units whose clocks are
            // already off are marked DO_NOTHING.
            if (data.action == ClockAction.UNKNOWN) {
                if (data.unit.outputUnits > 0) {
                    if (data.unit.clocksEnabled > 0) {
                        // Clock enabled.
                        if (data.unit.clocksActive > 0) {
                            data.action = ClockAction.DISABLE_LAST_CLOCK;
                        } else {
                            data.action = ClockAction.DISABLE_CLOCK;
                        }
                    } else {
                        // Clock disabled.
                        data.action = ClockAction.DO_NOTHING;
                    }
                }
            }
        }
        return dataList;
    }

    /**
     * Clock and burden counts appear only when the unit reports output units, so a unit at address
     * 5 with none reads "address=5 output_units=0".
     */
    public static String describeSummary(IntParser summary) {
        String description = "address=" + summary.address;
        description += " output_units=" + summary.outputUnits;
        if (summary.outputUnits > 0) {
            description += " clocks_enabled=" + summary.clocksEnabled;
            description += " clocks_active=" + summary.clocksActive;
            description += " burdens_enabled=" + summary.burdensEnabled;
        }
        return description;
    }
}
