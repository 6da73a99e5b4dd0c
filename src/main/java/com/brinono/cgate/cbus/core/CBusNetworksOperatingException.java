package com.brinono.cgate.cbus.core;

/**
 * Thrown when an operation needs a network that is not operating.
 */
public class CBusNetworksOperatingException
  extends CBusNetworksException
{
  private static final long serialVersionUID = 3379636073975905774L;
  
  public CBusNetworksOperatingException(String message)
  {
    super(message);
  }
}
