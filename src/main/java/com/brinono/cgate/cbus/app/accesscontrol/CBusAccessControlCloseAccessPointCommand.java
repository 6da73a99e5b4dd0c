/*
 * Builds the network command string for a close request: the address byte comes from the first
 * argument, and the payload is a code byte, the zone byte and the point byte, sent without
 * retries.
 */
package com.brinono.cgate.cbus.app.accesscontrol;

import unnamed.AddressedCommand;
import unnamed.CBusUnitInfo;

public class CBusAccessControlCloseAccessPointCommand
  extends AddressedCommand
{
  public CBusAccessControlCloseAccessPointCommand(CBusUnitInfo paramCBusUnitInfo)
  {
    super(paramCBusUnitInfo);
  }

  public final void buildCloseCommand(int paramInt1, int paramInt2, int paramInt3)
  {
    address = toHexByte(paramInt1);

    payload = (toHexByte(buildCode(false, 0, 2)) + toHexByte(paramInt2) + toHexByte(paramInt3));

    this.commandString = ("\\05" + address + "00" + payload);

    retries = 0;

    dataLength = 3;
  }
}
