package com.brinono.cgate.cbus.app.aircon;

import unnamed.ParameterCallback;

class AirconPeriod$8 extends ParameterCallback {
  /**
   * Read callback copying guardEnabled into the GuardEnabled property on each read.
   */
  private AirconPeriod period;

  AirconPeriod$8(AirconPeriod period) {
    super();
    this.period = period;
  }

  @Override
  public final void onRead() {
    period.guardEnabledProperty.value = period.guardEnabled;
  }
}
