/*
 * Builds the network command string for a lock request; it matches the close builder except that
 * buildCode gets 1 instead of 0 for the code byte.
 */
package com.brinono.cgate.cbus.app.accesscontrol;

import unnamed.AddressedCommand;
import unnamed.CBusUnitInfo;

public class CBusAccessControlLockAccessPointCommand
  extends AddressedCommand
{
  public CBusAccessControlLockAccessPointCommand(CBusUnitInfo paramCBusUnitInfo)
  {
    super(paramCBusUnitInfo);
  }

  public final void buildLockCommand(int paramInt1, int paramInt2, int paramInt3)
  {
    address = toHexByte(paramInt1);

    payload = (toHexByte(buildCode(false, 1, 2)) + toHexByte(paramInt2) + toHexByte(paramInt3));

    this.commandString = ("\\05" + address + "00" + payload);

    retries = 0;

    dataLength = 3;
  }
}
