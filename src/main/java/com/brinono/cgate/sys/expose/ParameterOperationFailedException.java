package com.brinono.cgate.sys.expose;

/**
 * Thrown when reading or writing a parameter fails.
 */
public class ParameterOperationFailedException
  extends ParameterException
{
  private static final long serialVersionUID = -3424337477830028396L;
  
  /**
   * Message only; the underlying failure is not attached as a cause.
   */
  public ParameterOperationFailedException(String message)
  {
    super(message);
  }
}
