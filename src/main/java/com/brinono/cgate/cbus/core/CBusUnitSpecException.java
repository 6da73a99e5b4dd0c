package com.brinono.cgate.cbus.core;

/**
 * Checked exception for loading the unit catalog and unit specifications.
 */
public class CBusUnitSpecException
  extends Exception
{
  private static final long serialVersionUID = -6187111809263140662L;
  
  /**
   * Without a detail message, the exception carries this fixed text.
   */
  public CBusUnitSpecException()
  {
    super("Unit specification exception");
  }
  
  public CBusUnitSpecException(String message)
  {
    super(message);
  }
}
