package com.brinono.cgate.cbus.pp.patch;

/**
 * Checked exception for unit patching; it carries only a message.
 */
public class PatchException
  extends Exception
{
  private static final long serialVersionUID = 8073074565942381556L;
  
  /**
   * This extends Exception directly, not PPException, so a catch of PPException does not take
   * patch failures.
   */
  public PatchException(String message)
  {
    super(message);
  }
}
