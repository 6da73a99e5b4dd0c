package com.brinono.cgate.cbus.pp;

/**
 * Thrown when a program parameter value has the wrong format.
 */
public class PPBadParamFormatException
  extends PPException
{
  private static final long serialVersionUID = -2155966678985366433L;
  
  /**
   * The message is the only detail passed to PPException.
   */
  public PPBadParamFormatException(String message)
  {
    super(message);
  }
}
