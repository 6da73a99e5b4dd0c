/*
 * Sends a zone HVAC-mode request under command code 47 through the inherited sendCommand, for the
 * unit passed to the constructor.
 */
package com.brinono.cgate.cbus.app.aircon;

import unnamed.CBusUnitInfo;

public class CBusAirconSetZoneHvacModeCommand extends CBusAirconBaseCommand {

  public CBusAirconSetZoneHvacModeCommand(CBusUnitInfo unitInfo) {
    super(unitInfo);
  }

  /**
   * Mode and its four flags are packed into one field before encoding.
   */
  public final void setZoneHvacMode(int address, int zoneGroup, int zoneList, int mode, boolean firstFlag, boolean secondFlag, boolean thirdFlag, boolean fourthFlag, int type, int level, int auxLevel) {
    this.sendCommand(address, 47, this.toHexByte(zoneGroup) + this.toHexByte(zoneList) + this.toHexByte(this.packModeFlags(mode, firstFlag, secondFlag, thirdFlag, fourthFlag)) + this.toHexByte(type) + this.toPaddedHex(level, 2) + this.toHexByte(auxLevel));
  }
}
