package com.brinono.portpower.common;

/**
 * Thrown when a port does not support a requested setting.
 */
public class UnsupportedCommOperationException
  extends Exception
{
  /**
   * Fixed so serialized instances stay readable across recompiles.
   */
  private static final long serialVersionUID = -7393335495003580320L;
  
  public UnsupportedCommOperationException()
  {
    super();
  }
}
