package com.brinono.cgate.access;

/**
 * Thrown when no access control line matches a request.
 */
public class AccessNoMatchException
  extends AccessControlException
{
  private static final long serialVersionUID = -8907186339906318643L;
  
  /**
   * As a subclass, it is caught by any AccessControlException handler.
   */
  public AccessNoMatchException(String message)
  {
    super(message);
  }
}
