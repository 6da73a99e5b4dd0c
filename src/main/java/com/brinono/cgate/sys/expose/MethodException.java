package com.brinono.cgate.sys.expose;

/**
 * Base checked exception for exposed method calls; it carries only a message.
 */
public class MethodException
  extends Exception
{
  private static final long serialVersionUID = 4003377155545844410L;
  
  /**
   * Catching this also catches not-found, parameter and security failures of exposed methods.
   */
  public MethodException(String message)
  {
    super(message);
  }
}
