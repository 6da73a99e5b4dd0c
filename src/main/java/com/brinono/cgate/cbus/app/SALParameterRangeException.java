package com.brinono.cgate.cbus.app;

/**
 * Thrown when a SAL parameter is out of range or not available.
 */
public class SALParameterRangeException
  extends Exception
{
  /**
   * Fixed so serialized instances stay compatible when the class changes.
   */
  private static final long serialVersionUID = -8462651307762782537L;
  
  public SALParameterRangeException(String message)
  {
    super(message);
  }
}
