/*
 * A CglException subtype carrying only a message, so callers can catch it apart from other CGL
 * errors.
 */
package com.brinono.cgate.cgl;

public class CglTransactionException
  extends CglException
{
  private static final long serialVersionUID = -1463774808916773845L;
  
  public CglTransactionException(String message)
  {
    super(message);
  }
}
