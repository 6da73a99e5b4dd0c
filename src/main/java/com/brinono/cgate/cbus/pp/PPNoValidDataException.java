package com.brinono.cgate.cbus.pp;

/**
 * Thrown when a program parameter has no valid value.
 */
public class PPNoValidDataException
  extends PPException
{
  private static final long serialVersionUID = -6751098630149703119L;
  
  /**
   * The message is the only detail carried. A catch of PPException also takes this.
   */
  public PPNoValidDataException(String message)
  {
    super(message);
  }
}
