package com.brinono.cgate.cbus.core;

/**
 * Thrown when a network's port is already in use.
 */
public class CBusNetworkPortInUseException
  extends CBusNetworkException
{
  /**
   * The id is fixed so serialized instances still match this class.
   */
  private static final long serialVersionUID = 7321790227641383056L;
  
  public CBusNetworkPortInUseException(String message)
  {
    // Only the message is kept; no cause is attached.
    super(message);
  }
}
