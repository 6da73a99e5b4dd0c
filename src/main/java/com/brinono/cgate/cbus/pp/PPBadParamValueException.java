package com.brinono.cgate.cbus.pp;

/**
 * Thrown when a program parameter value is not allowed.
 */
public class PPBadParamValueException
  extends PPException
{
  private static final long serialVersionUID = 5997889662417905292L;
  
  /**
   * The message is the only detail this exception carries. There is no cause or parameter field.
   */
  public PPBadParamValueException(String message)
  {
    super(message);
  }
}
