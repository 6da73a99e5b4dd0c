/*
 * Outgoing measurement data command: encodeMeasurement packs one reading under command code 14 for
 * the given unit address, with device, channel, units, multiplier and value hex fields in that
 * order.
 */
package com.brinono.cgate.cbus.app.measurement;

import unnamed.AddressedCommand;
import unnamed.CBusUnitInfo;

public class CBusMeasurementDataCommand
  extends AddressedCommand
{
  public CBusMeasurementDataCommand(CBusUnitInfo info)
  {
    super(info);
  }
  
  public final void encodeMeasurement(int address, int device, int channel, int units, int multiplier, int value)
  {
    setPayload(address, 14, toHexByte(device) + toHexByte(channel) + toHexByte(units) + toUnsignedHex(multiplier, 1) + toUnsignedHex(value, 2));
  }
}
