package com.brinono.cgate.sys;

/**
 * Thrown when an object address is badly formed.
 */
public class AddressSyntaxException
  extends AddressParseException
{
  private static final long serialVersionUID = 631200871636111610L;
  
  /**
   * The no-argument form gives the fixed text when no detail is available.
   */
  public AddressSyntaxException()
  {
    super("Address syntax error");
  }
  
  public AddressSyntaxException(String message)
  {
    super(message);
  }
}
