package com.brinono.portpower.common;

/**
 * Thrown when a port's streams can not be opened.
 */
public class StreamFailureException
  extends Exception
{
  /**
   * Fixed so serialized instances stay readable across recompiles.
   */
  private static final long serialVersionUID = -6477154724990369625L;
  
  public StreamFailureException(String message)
  {
    super(message);
  }
}
