package com.brinono.cgate.sys.expose;

/**
 * Thrown when an exposed method is not found or not supported.
 */
public class MethodNotFoundException
  extends MethodException
{
  private static final long serialVersionUID = -9022796373018519420L;
  
  /**
   * Covers both an unknown method and one that is not supported.
   */
  public MethodNotFoundException(String message)
  {
    super(message);
  }
}
