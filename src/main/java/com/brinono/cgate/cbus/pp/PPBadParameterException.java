package com.brinono.cgate.cbus.pp;

/**
 * Thrown when a program parameter is bad or unknown.
 */
public class PPBadParameterException
  extends PPException
{
  private static final long serialVersionUID = -8742064525157646985L;
  
  /**
   * Callers that catch PPException also catch this. The message is its only detail.
   */
  public PPBadParameterException(String message)
  {
    super(message);
  }
}
