package com.brinono.cgate.cbus.app.aircon;

import unnamed.ParameterCallback;
import unnamed.StringParameter;

// Set up the callback to update the value of the ZONESACTIVE
class AirconPeriod$1 extends ParameterCallback {
  /**
   * Read callback for ZonesActive; it rebuilds the text from zoneFlags each read, so the property
   * never holds stale zones.
   */
  private AirconPeriod period;

  AirconPeriod$1(AirconPeriod period) {
    super();
    this.period = period;
  }

  @Override
  public final void onRead() {
    StringParameter property = this.period.zonesActiveProperty;
    AirconPeriod owner = this.period;
    String list = "";

    // Zone 0 and zone 2 set gives "0,2,", trimmed to "0,2" below; no zones gives "".
    for (int i = 0; i < AirconPeriod.zoneCount; ++i) {
      if (owner.zoneFlags[i]) {
        list = list + Integer.toString(i) + ",";
      }
    }

    // Remove trailing comma, if any
    property.value = list.length() > 1 ? list.substring(0, list.length() - 1) : list;
  }
}
