package com.brinono.portpower.common;

/**
 * Thrown when no port library plugin is available.
 */
public class PortPluginException
  extends Exception
{
  /**
   * Fixed so serialized instances stay readable across recompiles.
   */
  private static final long serialVersionUID = -5204051784643573940L;
  
  public PortPluginException(String message)
  {
    super(message);
  }
}
