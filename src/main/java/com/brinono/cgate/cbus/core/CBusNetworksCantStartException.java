package com.brinono.cgate.cbus.core;

/**
 * Thrown when a network can not be started.
 */
public class CBusNetworksCantStartException
  extends CBusNetworksException
{
  private static final long serialVersionUID = 8024935917131374290L;
  
  public CBusNetworksCantStartException(String message)
  {
    super(message);
  }
}
