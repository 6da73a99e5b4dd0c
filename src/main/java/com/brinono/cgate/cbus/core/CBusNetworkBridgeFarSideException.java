package com.brinono.cgate.cbus.core;

/**
 * Thrown when the far side unit of a network bridge can not be found or used.
 */
public class CBusNetworkBridgeFarSideException
  extends CBusNetworkException
{
  /**
   * The id is fixed so serialized instances still match this class.
   */
  private static final long serialVersionUID = -305280293245875187L;
  
  public CBusNetworkBridgeFarSideException(String message)
  {
    // Only the message is kept; no cause is attached.
    super(message);
  }
}
