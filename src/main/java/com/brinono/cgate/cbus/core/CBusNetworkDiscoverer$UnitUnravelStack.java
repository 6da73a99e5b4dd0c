package com.brinono.cgate.cbus.core;

import java.util.Iterator;
import java.util.Vector;

import unnamed.NetworkDiscoverer;

/**
* Stack of units being unravelled.
*/
public class CBusNetworkDiscoverer$UnitUnravelStack
  extends Vector<Integer>
{
  private static final long serialVersionUID = -8687459878320478477L;
  final NetworkDiscoverer networkDiscoverer;
  
  /**
   * Copies the given stack so the new one can grow without changing the caller's; a null stack
   * gives an empty one.
   */
  private CBusNetworkDiscoverer$UnitUnravelStack(NetworkDiscoverer discoverer, CBusNetworkDiscoverer$UnitUnravelStack stack)
  {
    super();
    networkDiscoverer = discoverer;
    Integer localInteger;
    if (stack != null)
    {
      for (Iterator localIterator = stack.iterator(); localIterator.hasNext();)
      {
         localInteger = (Integer)localIterator.next();
        // Each unit id is re-boxed, so the copy holds new Integer entries, not shared references.
        add(Integer.valueOf(localInteger.intValue()));
      }
    }
  }
  
  private boolean containsUnit(int unitId)
  {
    // The int is autoboxed, and contains compares by equals, so the lookup is by unit id value.
    return contains(unitId);
  }
}
