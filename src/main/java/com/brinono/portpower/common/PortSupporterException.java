package com.brinono.portpower.common;

/**
 * Thrown when a port supporter fails.
 */
public class PortSupporterException
  extends Exception
{
  /**
   * Fixed so serialized instances stay readable across recompiles.
   */
  private static final long serialVersionUID = 2110371553529951751L;
  
  public PortSupporterException(String message)
  {
    super(message);
  }
}
