package com.brinono.cgate.tag;

/**
 * Thrown when a tag address can not be resolved to an object.
 */
public class TagAddressException
  extends TagException
{
  private static final long serialVersionUID = -3267754329254884489L;
  
  /**
   * A TagException, so general tag database handlers also catch it.
   */
  public TagAddressException(String message)
  {
    super(message);
  }
}
