package com.brinono.cgate.cbus.app.aircon;

import unnamed.ParameterCallback;

class AirconPeriod$3 extends ParameterCallback {
  /**
   * Read callback copying startTime into StartTime; an unset entry reads 0xffff.
   */
  private AirconPeriod period;

  AirconPeriod$3(AirconPeriod period) {
    super();
    this.period = period;
  }

  @Override
  public final void onRead() {
    period.startTimeProperty.value = period.startTime;
  }
}
