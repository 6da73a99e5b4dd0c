package com.brinono.cgate.cbus.app.aircon;

import unnamed.ParameterCallback;

// Set up the callback to update the value of the SCHEDULEFORMAT
class AirconPeriod$2 extends ParameterCallback {
  /**
   * Copies scheduleFormat into its property on each read, so the property reflects the latest
   * field value.
   */
  private AirconPeriod period;

  AirconPeriod$2(AirconPeriod period) {
    super();
    this.period = period;
  }

  @Override
  public final void onRead() {
    period.scheduleFormatProperty.value = period.scheduleFormat;
  }
}
