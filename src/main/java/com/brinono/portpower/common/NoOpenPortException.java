package com.brinono.portpower.common;

/**
 * Thrown when a port operation needs a port that is not open.
 */
public class NoOpenPortException
  extends Exception
{
  /**
   * Fixed so serialized instances stay readable across recompiles.
   */
  private static final long serialVersionUID = 5159709377131406089L;
  
  public NoOpenPortException()
  {
    super();
  }
}
