package com.brinono.cgate.cbus.core;

/**
 * Thrown when a network's port can not be opened or set up.
 */
public class CBusNetworkPortFailureException
  extends CBusNetworkException
{
  /**
   * The id is fixed so serialized instances still match this class.
   */
  private static final long serialVersionUID = 8074728572412741511L;
  
  public CBusNetworkPortFailureException(String message)
  {
    // Only the message is passed up; no cause is attached.
    super(message);
  }
}
