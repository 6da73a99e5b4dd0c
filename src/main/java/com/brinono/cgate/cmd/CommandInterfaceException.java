package com.brinono.cgate.cmd;

/**
 * Checked exception for command interface operations such as stopping a command.
 */
public class CommandInterfaceException
  extends Exception
{
  private static final long serialVersionUID = 1739443552384596695L;
  
  /**
   * Checked, so callers must catch or declare it; no cause is kept.
   */
  public CommandInterfaceException(String message)
  {
    super(message);
  }
}
