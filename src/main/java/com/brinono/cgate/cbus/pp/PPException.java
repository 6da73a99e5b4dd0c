package com.brinono.cgate.cbus.pp;

/**
 * Base checked exception for unit program parameters; it carries only a message.
 */
public class PPException
  extends Exception
{
  private static final long serialVersionUID = 5260410799360159389L;
  
  /**
   * This is checked, so callers must catch or declare it. Catching this type covers every program
   * parameter failure below it.
   */
  public PPException(String message)
  {
    super(message);
  }
}
