package com.brinono.cgate.access;

/**
 * Checked exception for access control loading, saving and checking; it carries only a message.
 */
public class AccessControlException
  extends Exception
{
  /**
   * Fixed so serialized instances stay compatible when the class changes.
   */
  private static final long serialVersionUID = 6733131366023003391L;
  
  public AccessControlException(String message)
  {
    super(message);
  }
}
