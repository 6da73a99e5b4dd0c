package com.brinono.cgate.tag;

/**
 * Base checked exception for tag database operations; it carries only a message.
 */
public class TagException
  extends Exception
{
  private static final long serialVersionUID = -1628680024061062390L;
  
  /**
   * Catching this also catches address, filename, read, update, verify and write failures.
   */
  public TagException(String message)
  {
    super(message);
  }
}
