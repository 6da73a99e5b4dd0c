package com.brinono.cgate.sys.expose;

/**
 * Thrown when an exposed parameter is not found.
 */
public class ParameterNotFoundException
  extends ParameterException
{
  private static final long serialVersionUID = 2188789885928574666L;
  
  /**
   * Distinct from MethodNotFoundException; the two share no supertype but Exception.
   */
  public ParameterNotFoundException(String message)
  {
    super(message);
  }
}
