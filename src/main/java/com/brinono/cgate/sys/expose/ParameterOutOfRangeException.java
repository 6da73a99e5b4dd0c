package com.brinono.cgate.sys.expose;

/**
 * Thrown when a parameter value is out of range.
 */
public class ParameterOutOfRangeException
  extends ParameterException
{
  private static final long serialVersionUID = -602874923842806510L;
  
  /**
   * Sibling of ParameterFormatException; both extend ParameterException, so one handler covers
   * both.
   */
  public ParameterOutOfRangeException(String message)
  {
    super(message);
  }
}
