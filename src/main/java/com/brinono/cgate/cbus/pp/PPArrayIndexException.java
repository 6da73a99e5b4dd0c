package com.brinono.cgate.cbus.pp;

/**
 * Thrown when a program parameter array index is bad or out of range.
 */
public class PPArrayIndexException
  extends PPException
{
  private static final long serialVersionUID = 7033771630694632063L;
  
  /**
   * The message is the only detail passed to PPException.
   */
  public PPArrayIndexException(String message)
  {
    super(message);
  }
}
