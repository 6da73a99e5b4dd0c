package com.brinono.cgate.sys;

/**
 * Thrown when an address names an object that does not exist.
 */
public class DoesNotExistException
  extends AddressParseException
{
  private static final long serialVersionUID = 6488255561890694923L;
  
  /**
   * The no-argument form uses a fixed text, while the other carries caller detail.
   */
  public DoesNotExistException()
  {
    super("Object does not exist");
  }
  
  public DoesNotExistException(String message)
  {
    super(message);
  }
}
