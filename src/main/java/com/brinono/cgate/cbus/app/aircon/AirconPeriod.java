/*
 * Holds the settings of one schedule period as package-visible fields: the zones it acts on, its
 * start time, level, plant mode and four flags. Each field is also exposed as a registered
 * parameter. Each parameter has a read callback that keeps a reference back to the period and,
 * whenever the parameter is read, copies the current field value into it, so reads reflect the
 * fields rather than the parameter's own default. Until the fields are set, reads report zero or
 * false, except the start time, which reads 0xffff. The constructor registers all nine parameters
 * and binds the period to its numeric index under its schedule.
 */
package com.brinono.cgate.cbus.app.aircon;

import unnamed.BooleanParameter;
import unnamed.ParameterCallback;
import unnamed.IntParameter;
import unnamed.ManagedObject;
import unnamed.StringParameter;

public class AirconPeriod extends ManagedObject {
    private static int minValue = 0;
    /**
     * The highest accepted start time and the unset marker are both 0xffff, so an unset start time
     * still lies inside the parameter's 0 to 0xffff range.
     */
    private static int maxStartTime = 0xffff;
    private static int unsetStartTime = 0xffff;
    /**
     * Upper bound for the ScheduleFormat parameter, giving formats 0 to 7.
     */
    private static int maxScheduleFormat = 7;
    private static int defaultLevel = 0;
    /**
     * Sizes zoneFlags and bounds both zone-list loops, so zone indices run from 0 to 6.
     */
    static int zoneCount = 7;

    /**
     * Created in the field initializer so it exists before the constructor registers it; passing
     * this lets its callback read the zone flags of this same period.
     */
    StringParameter zonesActiveProperty = new StringParameter("ZonesActive",
            "List of zones applicable to this schedule entry", 2, 8, new ZonesActiveCallback(this), "");

    boolean[] zoneFlags = new boolean[zoneCount]; // Indicates which zones to act upon
    IntParameter scheduleFormatProperty; // Format of start time
    int scheduleFormat = 0;
    IntParameter startTimeProperty; // Time (in minutes) since Sunday at midnight when the schedule should be activated
    /**
     * Starts at the unset marker, so a period with no start time differs from one starting at
     * minute 0, which is Sunday midnight.
     */
    int startTime = unsetStartTime;
    IntParameter setLevelProperty; // Level to activate
    int setLevel = 0;
    IntParameter plantModeProperty; // Mode for this level
    int plantMode = 0;
    BooleanParameter useRawLevelProperty; // TRUE if the setLevel is a raw level value
    boolean useRawLevel = false;
    BooleanParameter setbackEnabledProperty; // TRUE if the setback level is enabled
    boolean setbackEnabled = false;
    BooleanParameter guardEnabledProperty; // TRUE if the guard levels are enabled
    boolean guardEnabled = false;
    BooleanParameter useAuxiliaryProperty; // TRUE if the auxiliary level is used
    boolean useAuxiliary = false;

    /**
     * Every parameter gets default 0 or false, and each integer one accepts 0 up to its class
     * maximum; the id is the slot number the parent schedule stores this period under.
     */
    public AirconPeriod(int id, AirconSchedule parent) {
        super();

        // Add the ZonesActive property
        properties.register(zonesActiveProperty);

        scheduleFormatProperty = new IntParameter("ScheduleFormat", "Schedule period format", 2, 8,
                new ScheduleFormatCallback(this), 0, 0, maxScheduleFormat);
        properties.register(scheduleFormatProperty);

        startTimeProperty = new IntParameter("StartTime", "Starting Time in minutes since Sunday 12:00am", 2, 8,
                new StartTimeCallback(this), 0, 0, maxStartTime);
        properties.register(startTimeProperty);

        setLevelProperty = new IntParameter("SetLevel", "Set Operating Level", 2, 8,
                new SetLevelCallback(this), 0, 0, CBusAirConditioningApplication.maxLevel);
        properties.register(setLevelProperty);

        plantModeProperty = new IntParameter("PlantMode", "Mode of Operation", 2, 8,
                new PlantModeCallback(this), 0, 0, CBusAirConditioningApplication.maxPlantMode);
        properties.register(plantModeProperty);

        useRawLevelProperty = new BooleanParameter("UseRawLevel", "Level is a raw value", 2, 8,
                new UseRawLevelCallback(this), false);
        properties.register(useRawLevelProperty);

        setbackEnabledProperty = new BooleanParameter("SetbackEnabled", "Setback Level is enabled", 2, 8,
                new SetbackEnabledCallback(this), false);
        properties.register(setbackEnabledProperty);

        guardEnabledProperty = new BooleanParameter("GuardEnabled", "Guard Levels are enabled", 2, 8,
                new GuardEnabledCallback(this), false);
        properties.register(guardEnabledProperty);

        useAuxiliaryProperty = new BooleanParameter("UseAuxiliary", "Auxiliary Level used", 2, 8,
                new UseAuxiliaryCallback(this), false);
        properties.register(useAuxiliaryProperty);

        // Bind signature
        signature.setNumber(id, parent, false);
    }

    /**
     * Lists the indices of zones whose flag is set. For example, flags on zones 1 and 4 build
     * "1,4," which is trimmed to "1,4"; a single zone 0 gives "0", and with no zone set it returns
     * an empty string.
     */
    public final String getMethodDescriptions() {
        String list = "";
        for (int i = 0; i < zoneCount; i++) {
            if (zoneFlags[i])
                list = list + Integer.toString(i) + ",";
        }
        // Remove trailing comma, if any
        if (list.length() > 1)
            list = list.substring(0, list.length() - 1);
        return list;
    }

  // Set up the callback to update the value of the ZONESACTIVE
  static final class ZonesActiveCallback extends ParameterCallback {
    private AirconPeriod period;

    ZonesActiveCallback(AirconPeriod period) {
      super();
      this.period = period;
    }

    /**
     * Rebuilds the list on every read with the same steps as getMethodDescriptions, so ZonesActive
     * shows the zone flags as they are at read time.
     */
    @Override
    public final void onRead() {
      StringParameter property = this.period.zonesActiveProperty;
      AirconPeriod owner = this.period;
      String list = "";

      for (int i = 0; i < AirconPeriod.zoneCount; ++i) {
        if (owner.zoneFlags[i]) {
          list = list + Integer.toString(i) + ",";
        }
      }

      // Remove trailing comma, if any
      property.value = list.length() > 1 ? list.substring(0, list.length() - 1) : list;
    }
  }

  // Set up the callback to update the value of the SCHEDULEFORMAT
  static final class ScheduleFormatCallback extends ParameterCallback {
    private AirconPeriod period;

    ScheduleFormatCallback(AirconPeriod period) {
      super();
      this.period = period;
    }

    @Override
    public final void onRead() {
      period.scheduleFormatProperty.value = period.scheduleFormat;
    }
  }

  /**
   * Like the other callbacks below, keeps a reference to its period and pulls one field into its
   * parameter on each read.
   */
  static final class StartTimeCallback extends ParameterCallback {
    private AirconPeriod period;

    StartTimeCallback(AirconPeriod period) {
      super();
      this.period = period;
    }

    @Override
    public final void onRead() {
      // Until startTime is assigned, this reports 0xffff rather than the parameter's declared
      // default of 0.
      period.startTimeProperty.value = period.startTime;
    }
  }

  static final class SetLevelCallback extends ParameterCallback {
    private AirconPeriod period;

    SetLevelCallback(AirconPeriod period) {
      super();
      this.period = period;
    }

    @Override
    public final void onRead() {
      period.setLevelProperty.value = period.setLevel;
    }
  }

  static final class PlantModeCallback extends ParameterCallback {
    private AirconPeriod period;

    PlantModeCallback(AirconPeriod period) {
      super();
      this.period = period;
    }

    @Override
    public final void onRead() {
      period.plantModeProperty.value = period.plantMode;
    }
  }

  static final class UseRawLevelCallback extends ParameterCallback {
    private AirconPeriod period;

    UseRawLevelCallback(AirconPeriod period) {
      super();
      this.period = period;
    }

    @Override
    public final void onRead() {
      period.useRawLevelProperty.value = period.useRawLevel;
    }
  }

  static final class SetbackEnabledCallback extends ParameterCallback {
    private AirconPeriod period;

    SetbackEnabledCallback(AirconPeriod period) {
      super();
      this.period = period;
    }

    @Override
    public final void onRead() {
      period.setbackEnabledProperty.value = period.setbackEnabled;
    }
  }

  static final class GuardEnabledCallback extends ParameterCallback {
    private AirconPeriod period;

    GuardEnabledCallback(AirconPeriod period) {
      super();
      this.period = period;
    }

    @Override
    public final void onRead() {
      period.guardEnabledProperty.value = period.guardEnabled;
    }
  }

  static final class UseAuxiliaryCallback extends ParameterCallback {
    private AirconPeriod period;

    UseAuxiliaryCallback(AirconPeriod period) {
      super();
      this.period = period;
    }

    @Override
    public final void onRead() {
      period.useAuxiliaryProperty.value = period.useAuxiliary;
    }
  }
}
