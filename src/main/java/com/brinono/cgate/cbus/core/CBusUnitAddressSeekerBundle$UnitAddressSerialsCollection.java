package com.brinono.cgate.cbus.core;

import java.util.ArrayList;

import unnamed.CglTreeValidator;

/**
 * A list of per-address serial entries, searched by scanning in order.
 */
public class CBusUnitAddressSeekerBundle$UnitAddressSerialsCollection
  extends ArrayList<CglTreeValidator>
{
  private static final long serialVersionUID = -7107812638545007829L;
  final CBusUnitAddressSeekerBundle bundle;
  
  public CBusUnitAddressSeekerBundle$UnitAddressSerialsCollection(CBusUnitAddressSeekerBundle bundle)
  {
    this.bundle = bundle;
  }
  
  public final CglTreeValidator getByAddress(int unitsAddress)
  {
    // Linear scan; with duplicate addresses, the first matching entry is returned.
    for (int i = 0; i < size(); i++)
    {
      CglTreeValidator entry = (CglTreeValidator)get(i);
      if (entry.address == unitsAddress) {
        return (CglTreeValidator)get(i);
      }
    }
    return null;
  }
}
