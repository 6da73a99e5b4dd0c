package com.brinono.cgate.cbus.core;

/**
 * Thrown when a network's port is not found or not open.
 */
public class CBusNetworkNoPortException
  extends CBusNetworkException
{
  /**
   * The id is fixed so serialized instances still match this class.
   */
  private static final long serialVersionUID = -9025480981076982636L;
  
  public CBusNetworkNoPortException(String message)
  {
    // Only the message is passed up; no cause is attached.
    super(message);
  }
}
