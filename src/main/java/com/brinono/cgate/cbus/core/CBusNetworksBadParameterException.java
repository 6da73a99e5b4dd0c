package com.brinono.cgate.cbus.core;

/**
 * Thrown when a network is given a bad parameter.
 */
public class CBusNetworksBadParameterException
  extends CBusNetworksException
{
  private static final long serialVersionUID = -7011555467158515287L;
  
  public CBusNetworksBadParameterException(String message)
  {
    super(message);
  }
}
