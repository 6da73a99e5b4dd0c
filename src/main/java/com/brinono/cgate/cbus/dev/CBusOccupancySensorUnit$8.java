package com.brinono.cgate.cbus.dev;

import unnamed.ParameterCallback;

/**
 * Reads the relay 2 failsafe state into its parameter
 */
class CBusOccupancySensorUnit$8 extends ParameterCallback {
  /**
   * The Unit that this parameter belongs to
   */
  private CBusOccupancySensorUnit owner;

  /**
   * Bind the owner
   */
  CBusOccupancySensorUnit$8(CBusOccupancySensorUnit owner) {
    this.owner = owner;
  }

  @Override
  public final void onRead() {
    // Copies the last relay 2 failsafe state read; it stays false until a status read succeeds.
    this.owner.relay2FailsafeSetting.value = this.owner.relay2Failsafe;
  }
}
