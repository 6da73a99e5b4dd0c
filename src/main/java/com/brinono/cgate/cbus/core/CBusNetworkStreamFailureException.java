package com.brinono.cgate.cbus.core;

/**
 * Thrown when a network's streams can not be opened.
 */
public class CBusNetworkStreamFailureException
  extends CBusNetworkException
{
  /**
   * The id is fixed so serialized instances still match this class.
   */
  private static final long serialVersionUID = 4258821832215525631L;
  
  public CBusNetworkStreamFailureException(String message)
  {
    // Only the message is kept; no cause is attached.
    super(message);
  }
}
