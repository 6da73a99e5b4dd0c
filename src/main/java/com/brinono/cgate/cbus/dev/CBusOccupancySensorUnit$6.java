package com.brinono.cgate.cbus.dev;

import unnamed.ParameterCallback;

/**
 * Reads the sensor 2 state into its parameter
 */
class CBusOccupancySensorUnit$6 extends ParameterCallback {
  /**
   * The Unit that this parameter belongs to
   */
  private CBusOccupancySensorUnit owner;

  /**
   * Bind the owner
   */
  CBusOccupancySensorUnit$6(CBusOccupancySensorUnit owner) {
    this.owner = owner;
  }

  @Override
  public final void onRead() {
    // Copies the last sensor 2 state read; it stays false until a status read succeeds.
    this.owner.sensor2StatusSetting.value = this.owner.sensor2Active;
  }
}
