package com.brinono.cgate.cbus.core;

/**
 * Thrown when another network operation is already in progress.
 */
public class CBusNetworkOperationInProgressException
  extends CBusNetworkException
{
  /**
   * The id is fixed so serialized instances still match this class.
   */
  private static final long serialVersionUID = -2603680407210549786L;
  
  public CBusNetworkOperationInProgressException(String message)
  {
    // Only the message is kept; no cause is attached.
    super(message);
  }
}
