package com.brinono.cgate.cbus.core;

/**
 * Thrown when probing a network's port fails.
 */
public class CBusNetworkProbeFailedException
  extends CBusNetworkException
{
  /**
   * The id is fixed so serialized instances still match this class.
   */
  private static final long serialVersionUID = -3878900216924329212L;
  
  public CBusNetworkProbeFailedException(String message)
  {
    // Only the message is passed up; no cause is attached.
    super(message);
  }
}
