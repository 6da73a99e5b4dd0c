package com.brinono.portpower.common;

/**
 * Thrown when a named port does not exist.
 */
public class NoSuchPortException
  extends Exception
{
  /**
   * Fixed so serialized instances stay readable across recompiles.
   */
  private static final long serialVersionUID = -4072453048275048186L;
  
  public NoSuchPortException()
  {
    super();
  }
}
