package com.brinono.cgate.cbus.dev;

import unnamed.ParameterCallback;

/**
 * Reads the pot 1 level into its parameter
 */
class CBusOccupancySensorUnit$1 extends ParameterCallback {
  /**
   * The Unit that this parameter belongs to
   */
  private CBusOccupancySensorUnit owner;

  /**
   * Bind the owner
   */
  CBusOccupancySensorUnit$1(CBusOccupancySensorUnit owner) {
    this.owner = owner;
  }

  @Override
  public final void onRead() {
    // Copies the last pot 1 level read; before any read it is the default of 255.
    this.owner.pot1TimeSetting.value = this.owner.pot1Level;
  }
}
