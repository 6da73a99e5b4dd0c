package com.brinono.cgate.cbus.core;

import java.util.Iterator;
import java.util.Vector;

/**
* Stack of units being unravelled.
*/
public class CBusNetworkUnraveller$UnitUnravelStack
  extends Vector<Integer>
{
  private static final long serialVersionUID = -8687459878320478477L;
  final CBusNetworkUnraveller unraveller;
  
  /**
   * Starts from a copy of the parent stack, or empty when it is null, leaving the parent unchanged
   * as units are pushed.
   */
  public CBusNetworkUnraveller$UnitUnravelStack(CBusNetworkUnraveller unraveller, CBusNetworkUnraveller$UnitUnravelStack stack)
  {
    super();
    this.unraveller = unraveller;
    Integer localInteger;
    if (stack != null)
    {
      for (Iterator localIterator = stack.iterator(); localIterator.hasNext();)
      {
        localInteger = (Integer)localIterator.next();
        add(Integer.valueOf(localInteger.intValue()));
      }
    }
  }
  
  private boolean containsUnit(int unitId)
  {
    // The lookup is by value, since contains uses Integer.equals on the boxed id.
    return contains(unitId);
  }
}
