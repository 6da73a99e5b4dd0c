package com.brinono.cgate.tag;

/**
 * Thrown when a tag database can not be verified.
 */
public class TagVerifyException
  extends TagException
{
  private static final long serialVersionUID = -5659905464375259376L;
  
  /**
   * A TagException, so general tag database handlers also catch it.
   */
  public TagVerifyException(String message)
  {
    super(message);
  }
}
