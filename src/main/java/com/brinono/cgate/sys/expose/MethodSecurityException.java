package com.brinono.cgate.sys.expose;

/**
 * Thrown when the caller's access level does not allow an exposed method.
 */
public class MethodSecurityException
  extends MethodException
{
  private static final long serialVersionUID = -4843450691681147260L;
  
  /**
   * A MethodException, unlike ParameterSecurityException, which belongs to the parameter
   * hierarchy.
   */
  public MethodSecurityException(String message)
  {
    super(message);
  }
}
