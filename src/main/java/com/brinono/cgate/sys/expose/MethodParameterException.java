package com.brinono.cgate.sys.expose;

/**
 * Thrown when an exposed method is given a bad parameter.
 */
public class MethodParameterException
  extends MethodException
{
  private static final long serialVersionUID = 774678826663027296L;
  
  /**
   * The no-argument form gives a fixed text when the bad parameter is not named.
   */
  public MethodParameterException()
  {
    super("Bad method parameter");
  }
  
  public MethodParameterException(String message)
  {
    super(message);
  }
}
