/*
 * Keeps the periods of one schedule in a fixed array of 256 slots, indexed by period number and
 * filled lazily as addresses are resolved. resolveAddress is the only place in the class that
 * creates periods. Both getMethodDescriptions and the Periods parameter's read callback report the
 * occupied slots as a comma-separated list.
 */
package com.brinono.cgate.cbus.app.aircon;

import com.brinono.cgate.sys.AddressSyntaxException;

import java.util.StringTokenizer;

import unnamed.AddressResolver;
import unnamed.EntityList;
import unnamed.ManagedObject;
import unnamed.ParameterCallback;
import unnamed.StringParameter;

public class AirconSchedule extends ManagedObject {
    static int maxPeriodIndex = 255;
    static int minPeriodIndex = 0;
    static int maxScheduleFormat = 7;
    static int minPeriodCount = 1;
    private static int periodLimit = 255;
    private static int unusedCounter = 0;
    /**
     * 1 + 255 gives 256 slots, so period numbers run from 0 to 255.
     */
    static int periodCount = 1 + periodLimit;

    StringParameter periodsProperty = new StringParameter("Periods", "List of periods in this schedule", 2, 8,
            new PeriodsCallback(this), "");
    AirconPeriod[] periods = new AirconPeriod[periodCount];

    public AirconSchedule(String id, AirconWard parent) {
        super();
        // Add the "PERIODS" Property
        properties.register(periodsProperty);
        // Bind the signature
        signature.assign(id, parent, false);
    }

    /**
     * Walks all 256 slots in order; periods at 0 and 12 give "0,12", and an empty schedule gives
     * an empty string.
     */
    public final String getMethodDescriptions() {
        String list = "";
        for (int i = 0; i < periodCount; i++) {
            if (periods[i] != null) {
                list = list + Integer.toString(i) + ",";
            }
        }
        // Remove trailing comma, if any
        if (list.length() > 1) {
            list = list.substring(0, list.length() - 1);
        }
        return list;
    }

    /**
     * For "*", every existing period is returned, and empty slots are filled with new periods only
     * when createIfRequired is set, so "*" with creation yields all 256. A number is parsed within
     * 0 to 255, and its period is returned, or created and stored first.
     */
    public final void resolveAddress(String address, StringTokenizer tokenizer, EntityList resultList,
            boolean createIfRequired) throws AddressSyntaxException {
        // No further address parts are allowed below a schedule period
        String nextToken = null;
        if (tokenizer.hasMoreTokens()) {
            nextToken = tokenizer.nextToken();
        }
        if (nextToken == null) {
            if (address.equals("*")) {
                for (int i = 0; i < periodCount; i++) { // Loop over all periods
                    if (periods[i] != null) {
                        resultList.add(periods[i]);
                    } else {
                        if (createIfRequired) { // If required, try to create the new object
                            AirconPeriod schedule = new AirconPeriod(i, this);
                            periods[i] = schedule;
                            resultList.add(schedule);
                        }
                    }
                }
            } else {
                int iAddress = 0;
                try {
                    // Bounds are 0 and periodCount - 1 = 255; a NumberFormatException from parsing
                    // becomes the address syntax error below.
                    iAddress = AddressResolver.parseNumberInRange(address, minPeriodIndex, periodCount - 1);
                } catch (NumberFormatException __nfe) {
                    throw new AddressSyntaxException("Invalid air-conditioning period address");
                }
                if (periods[iAddress] != null) {
                    resultList.add(periods[iAddress]);
                    return;
                }
                // This branch creates the period whether or not createIfRequired is set.
                AirconPeriod schedule = new AirconPeriod(iAddress, this);
                periods[iAddress] = schedule;
                resultList.add(schedule);
                return;
            }
        } else {
            throw new AddressSyntaxException("Invalid air-conditioning schedule variable address");
        }
    }

  // Updates the value of the PERIODS field property
  static final class PeriodsCallback extends ParameterCallback {
    private AirconSchedule schedule;

    PeriodsCallback(AirconSchedule schedule) {
      super();
      this.schedule = schedule;
    }

    /**
     * Recomputes the list on each read in the same way as getMethodDescriptions, so the value
     * tracks periods created since the previous read.
     */
    @Override
    public final void onRead() {
      StringParameter property = this.schedule.periodsProperty;
      AirconSchedule owner = this.schedule;
      String list = "";

      for (int i = 0; i < AirconSchedule.periodCount; ++i) {
        if (owner.periods[i] != null) {
          list = list + Integer.toString(i) + ",";
        }
      }

      // Remove trailing comma, if any
      property.value = list.length() > 1 ? list.substring(0, list.length() - 1) : list;
    }
  }
}
