package com.brinono.cgate.sys;

/**
 * Thrown when an object can not be created.
 */
public class CanNotCreateException
  extends AddressParseException
{
  private static final long serialVersionUID = 3052300788000325047L;
  
  /**
   * Extends AddressParseException, so address parse handlers also catch it.
   */
  public CanNotCreateException()
  {
    super("Can not create");
  }
  
  public CanNotCreateException(String message)
  {
    super(message);
  }
}
