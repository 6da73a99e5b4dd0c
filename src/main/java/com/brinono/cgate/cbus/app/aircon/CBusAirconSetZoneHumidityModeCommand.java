/*
 * Builds a zone humidity-mode payload and sends it through the inherited sendCommand under code
 * 71, for the unit given at construction.
 */
package com.brinono.cgate.cbus.app.aircon;

import unnamed.CBusUnitInfo;

public class CBusAirconSetZoneHumidityModeCommand extends CBusAirconBaseCommand {

  public CBusAirconSetZoneHumidityModeCommand(CBusUnitInfo unitInfo) {
    super(unitInfo);
  }

  /**
   * Payload order is fixed: zone group, zone list, the value packModeFlags makes from mode and the
   * four flags, type, level, aux level.
   */
  public final void setZoneHumidityMode(int address, int zoneGroup, int zoneList, int mode, boolean firstFlag, boolean secondFlag, boolean thirdFlag, boolean fourthFlag, int type, int level, int auxLevel) {
    // Level goes through toPaddedHex with width 2 rather than toHexByte, unlike its neighbours.
    this.sendCommand(address, 71, this.toHexByte(zoneGroup) + this.toHexByte(zoneList) + this.toHexByte(this.packModeFlags(mode, firstFlag, secondFlag, thirdFlag, fourthFlag)) + this.toHexByte(type) + this.toPaddedHex(level,
        2) + this.toHexByte(auxLevel));
  }
}
