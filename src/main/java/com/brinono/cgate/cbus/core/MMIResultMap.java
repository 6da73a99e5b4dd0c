package com.brinono.cgate.cbus.core;

import java.util.HashMap;
import java.util.TreeSet;

import unnamed.Level2;

/**
 * The unit addresses that answered the unit MMI, each with its MMI code.
 */
public class MMIResultMap
  extends HashMap<Integer, Level2>
{
  private static final long serialVersionUID = 1L;

  /** Comma-separated addresses in ascending order, for example "1, 12"; empty when none. */
  public final String getUnitAddresses()
  {
    return join(false);
  }

  /** Comma-separated addresses whose unit did not answer as present. */
  public final String getErrorAddresses()
  {
    return join(true);
  }

  /**
   * This counts entries whose level reports present; null values are not counted.
   */
  public final int getErrorCount()
  {
    int count = 0;
    for (Level2 level : values())
    {
      if (level != null && level.isPresent())
      {
        count++;
      }
    }
    return count;
  }

  private String join(boolean errorsOnly)
  {
    StringBuilder result = new StringBuilder();
    // The keys are copied into a TreeSet for ascending order, since HashMap order is unspecified.
    for (Integer address : new TreeSet<Integer>(keySet()))
    {
      Level2 level = get(address);
      // In error mode, only non-null levels reporting present are listed.
      if (errorsOnly && (level == null || !level.isPresent()))
      {
        continue;
      }
      if (result.length() > 0)
      {
        result.append(", ");
      }
      result.append(address);
    }
    return result.toString();
  }
}
