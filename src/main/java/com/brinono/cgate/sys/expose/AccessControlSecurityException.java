package com.brinono.cgate.sys.expose;

/**
 * Thrown when an access level check fails.
 */
public class AccessControlSecurityException
  extends Exception
{
  private static final long serialVersionUID = -6307956687872664034L;
  
  /**
   * Not a MethodException or ParameterException, so handlers of those do not catch it.
   */
  public AccessControlSecurityException(String message)
  {
    super(message);
  }
}
