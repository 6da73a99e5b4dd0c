package com.brinono.portpower.common;

/**
 * Thrown when a port is already in use.
 */
public class PortInUseException
  extends Exception
{
  /**
   * Fixed so serialized instances stay readable across recompiles.
   */
  private static final long serialVersionUID = -936822361092009825L;
  
  public PortInUseException()
  {
    super();
  }
}
