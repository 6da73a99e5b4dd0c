package com.brinono.cgate.cbus.app.aircon;

import unnamed.ParameterCallback;

class AirconPeriod$7 extends ParameterCallback {
  /**
   * Read callback copying setbackEnabled into the SetbackEnabled property on each read.
   */
  private AirconPeriod period;

  AirconPeriod$7(AirconPeriod period) {
    super();
    this.period = period;
  }

  @Override
  public final void onRead() {
    period.setbackEnabledProperty.value = period.setbackEnabled;
  }
}
