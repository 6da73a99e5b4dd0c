package com.brinono.cgate.sys;

/**
 * Base checked exception for object address parsing; it carries only a message.
 */
public class AddressParseException
  extends Exception
{
  private static final long serialVersionUID = -2391255910322615627L;
  
  /**
   * Catching this also catches syntax, not-unique, does-not-exist and can-not-create failures.
   */
  public AddressParseException(String message)
  {
    super(message);
  }
}
