package com.brinono.cgate.cbus.dev;

import unnamed.ParameterCallback;

/**
 * Reads the pot 2 level into its parameter
 */
class CBusOccupancySensorUnit$2 extends ParameterCallback {
  /**
   * The Unit that this parameter belongs to
   */
  private CBusOccupancySensorUnit owner;

  /**
   * Bind the owner
   */
  CBusOccupancySensorUnit$2(CBusOccupancySensorUnit owner) {
    this.owner = owner;
  }

  @Override
  public final void onRead() {
    // Copies the last pot 2 level read; before any read it is the default of 255.
    this.owner.pot2TimeSetting.value = this.owner.pot2Level;
  }
}
