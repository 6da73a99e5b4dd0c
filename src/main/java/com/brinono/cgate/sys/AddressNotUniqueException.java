package com.brinono.cgate.sys;

/**
 * Thrown when an address matches more than one object.
 */
public class AddressNotUniqueException
  extends AddressParseException
{
  private static final long serialVersionUID = -1730142987879398416L;
  
  /**
   * An AddressParseException, so callers catching parse failures also catch ambiguous matches.
   */
  public AddressNotUniqueException(String message)
  {
    super(message);
  }
}
