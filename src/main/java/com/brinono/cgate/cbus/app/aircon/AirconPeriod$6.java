package com.brinono.cgate.cbus.app.aircon;

import unnamed.ParameterCallback;

class AirconPeriod$6 extends ParameterCallback {
  /**
   * Read callback copying useRawLevel into the UseRawLevel property on each read.
   */
  private AirconPeriod period;

  AirconPeriod$6(AirconPeriod period) {
    super();
    this.period = period;
  }

  @Override
  public final void onRead() {
    period.useRawLevelProperty.value = period.useRawLevel;
  }
}
