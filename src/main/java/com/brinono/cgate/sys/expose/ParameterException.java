package com.brinono.cgate.sys.expose;

/**
 * Base checked exception for exposed parameters; it carries only a message.
 */
public class ParameterException
  extends Exception
{
  private static final long serialVersionUID = -2593840482869305339L;
  
  /**
   * Catching this also catches format, not-found, operation, range and security failures.
   */
  public ParameterException(String message)
  {
    super(message);
  }
}
