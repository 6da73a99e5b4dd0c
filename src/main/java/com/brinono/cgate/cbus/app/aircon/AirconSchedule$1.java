package com.brinono.cgate.cbus.app.aircon;

import unnamed.ParameterCallback;
import unnamed.StringParameter;

// Updates the value of the PERIODS field property
class AirconSchedule$1 extends ParameterCallback {
  /**
   * Read callback for Periods; rebuilds the list from the periods array on every read.
   */
  private AirconSchedule schedule;

  AirconSchedule$1(AirconSchedule schedule) {
    super();
    this.schedule = schedule;
  }

  @Override
  public final void onRead() {
    StringParameter property = this.schedule.periodsProperty;
    AirconSchedule owner = this.schedule;
    String list = "";

    // Periods 2 and 9 present give "2,9," trimmed to "2,9"; no periods give "".
    for (int i = 0; i < AirconSchedule.periodCount; ++i) {
      if (owner.periods[i] != null) {
        list = list + Integer.toString(i) + ",";
      }
    }

    // Remove trailing comma, if any
    property.value = list.length() > 1 ? list.substring(0, list.length() - 1) : list;
  }
}
