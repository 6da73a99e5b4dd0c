package com.brinono.cgate.cbus.dev;

import unnamed.ParameterCallback;

/**
 * Reads the load 2 frequency into its parameter
 */
class CBusOccupancySensorUnit$4 extends ParameterCallback {
  /**
   * The Unit that this parameter belongs to
   */
  private CBusOccupancySensorUnit owner;

  /**
   * Bind the owner
   */
  CBusOccupancySensorUnit$4(CBusOccupancySensorUnit owner) {
    this.owner = owner;
  }

  @Override
  public final void onRead() {
    // Copies the last load 2 frequency read; it stays 0 until a status read succeeds.
    this.owner.load2FrequencySetting.value = this.owner.load2Frequency;
  }
}
