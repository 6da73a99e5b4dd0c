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

  /**
   * The SAL string is "\05", then the application in hex, then "00", then the command code, zone
   * and point in hex.
   */
  public final void buildCloseCommand(int paramInt1, int paramInt2, int paramInt3)
  {
    applicationHex = toHex(paramInt1);

    parameterData = (toHex(commandCode(false, 0, 2)) + toHex(paramInt2) + toHex(paramInt3));

    this.salString = ("\\05" + applicationHex + "00" + parameterData);

    mode = 0;

    type = 3;
  }
}
