package com.brinono.cgate.cbus.app.aircon;

import unnamed.ParameterCallback;

class AirconPeriod$4 extends ParameterCallback {
  /**
   * Read callback copying setLevel into the SetLevel property on each read.
   */
  private AirconPeriod period;

  AirconPeriod$4(AirconPeriod period) {
    super();
    this.period = period;
  }

  @Override
  public final void onRead() {
    period.setLevelProperty.value = period.setLevel;
  }
}
