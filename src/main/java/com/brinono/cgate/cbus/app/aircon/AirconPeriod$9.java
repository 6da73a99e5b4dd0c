package com.brinono.cgate.cbus.app.aircon;

import unnamed.ParameterCallback;

class AirconPeriod$9 extends ParameterCallback {
  /**
   * Read callback copying useAuxiliary into the UseAuxiliary property on each read.
   */
  private AirconPeriod period;

  AirconPeriod$9(AirconPeriod period) {
    super();
    this.period = period;
  }

  @Override
  public final void onRead() {
    period.useAuxiliaryProperty.value = period.useAuxiliary;
  }
}
