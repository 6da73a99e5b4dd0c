package com.brinono.cgate.cbus.dev;

import unnamed.ParameterCallback;

/**
 * Reads the firmware version into its parameter
 */
class CBusOEMUnit$1 extends ParameterCallback {
  /**
   * The Unit that this parameter belongs to
   */
  private CBusOEMUnit owner;

  /**
   * Bind the owner
   */
  CBusOEMUnit$1(CBusOEMUnit owner) {
    this.owner = owner;
  }

  @Override
  public final void onRead() {
    // Copies the current firmware version into the parameter each time it is read, so it reflects
    // the last successful version read.
    this.owner.firmwareVersion.value = this.owner.getFirmwareVersion();
  }
}
