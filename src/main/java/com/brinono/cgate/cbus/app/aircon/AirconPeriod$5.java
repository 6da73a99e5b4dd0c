package com.brinono.cgate.cbus.app.aircon;

import unnamed.ParameterCallback;

class AirconPeriod$5 extends ParameterCallback {
  /**
   * Read callback copying plantMode into the PlantMode property on each read.
   */
  private AirconPeriod period;

  AirconPeriod$5(AirconPeriod period) {
    super();
    this.period = period;
  }

  @Override
  public final void onRead() {
    period.plantModeProperty.value = period.plantMode;
  }
}
