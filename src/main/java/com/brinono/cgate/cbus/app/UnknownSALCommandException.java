package com.brinono.cgate.cbus.app;

/**
 * Thrown when a SAL command is not known.
 */
public class UnknownSALCommandException
  extends Exception
{
  /**
   * Fixed so serialized instances stay compatible when the class changes.
   */
  private static final long serialVersionUID = 4055953335087779674L;
  
  public UnknownSALCommandException(String message)
  {
    super(message);
  }
}
