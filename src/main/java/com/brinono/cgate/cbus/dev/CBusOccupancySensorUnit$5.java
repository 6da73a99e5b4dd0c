package com.brinono.cgate.cbus.dev;

import unnamed.ParameterCallback;

/**
 * Reads the sensor 1 state into its parameter
 */
class CBusOccupancySensorUnit$5 extends ParameterCallback {
  /**
   * The Unit that this parameter belongs to
   */
  private CBusOccupancySensorUnit owner;

  /**
   * Bind the owner
   */
  CBusOccupancySensorUnit$5(CBusOccupancySensorUnit owner) {
    this.owner = owner;
  }

  @Override
  public final void onRead() {
    // Copies the last sensor 1 state read; it stays false until a status read succeeds.
    this.owner.sensor1StatusSetting.value = this.owner.sensor1Active;
  }
}
