package com.brinono.cgate.cbus.dev;

import unnamed.ParameterCallback;

/**
 * Reads the load 1 frequency into its parameter
 */
class CBusOccupancySensorUnit$3 extends ParameterCallback {
  /**
   * The Unit that this parameter belongs to
   */
  private CBusOccupancySensorUnit owner;

  /**
   * Bind the owner
   */
  CBusOccupancySensorUnit$3(CBusOccupancySensorUnit owner) {
    this.owner = owner;
  }

  @Override
  public final void onRead() {
    // Copies the last load 1 frequency read; it stays 0 until a status read succeeds.
    this.owner.load1FrequencySetting.value = this.owner.load1Frequency;
  }
}
