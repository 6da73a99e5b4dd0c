package com.brinono.cgate.cbus.core;

/**
 * Thrown when the class for a network type can not be found.
 */
public class CBusNetworksNoClassException
  extends CBusNetworksException
{
  private static final long serialVersionUID = 6215452641708908046L;
  
  public CBusNetworksNoClassException(String message)
  {
    super(message);
  }
}
