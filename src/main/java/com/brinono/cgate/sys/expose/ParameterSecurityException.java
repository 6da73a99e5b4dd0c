package com.brinono.cgate.sys.expose;

/**
 * Thrown when the caller's access level does not allow a parameter access.
 */
public class ParameterSecurityException
  extends ParameterException
{
  private static final long serialVersionUID = -7784265853106150709L;
  
  /**
   * The no-argument form gives a fixed denial text, while the other lets callers add detail.
   */
  public ParameterSecurityException()
  {
    super("Parameter access denied");
  }
  
  public ParameterSecurityException(String message)
  {
    super(message);
  }
}
