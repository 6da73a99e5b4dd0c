/*
 * Checked base exception for CGL errors, carrying only a message.
 */
package com.brinono.cgate.cgl;

public class CglException
  extends Exception
{
  private static final long serialVersionUID = 2268683869059704164L;
  
  public CglException(String message)
  {
    super(message);
  }
}
