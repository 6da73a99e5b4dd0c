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

  /**
   * Same layout as the close request: "\05", the application in hex, "00", then the lock command
   * code, zone and point.
   */
  public final void buildLockCommand(int paramInt1, int paramInt2, int paramInt3)
  {
    applicationHex = toHex(paramInt1);

    parameterData = (commandCode(false, 1, 2) + toHex(paramInt2) + toHex(paramInt3));

    this.salString = ("\\05" + applicationHex + "00" + parameterData);

    mode = 0;

    type = 3;
  }
}
