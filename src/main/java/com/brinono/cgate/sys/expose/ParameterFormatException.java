package com.brinono.cgate.sys.expose;

/**
 * Thrown when a parameter value has the wrong format.
 */
public class ParameterFormatException
  extends ParameterException
{
  private static final long serialVersionUID = 5259434907509393874L;
  
  /**
   * A ParameterException, so general parameter handlers also catch it.
   */
  public ParameterFormatException(String message)
  {
    super(message);
  }
}
