package com.brinono.cgate.tag;

/**
 * Thrown when a tag database update fails.
 */
public class TagUpdateException
  extends TagException
{
  private static final long serialVersionUID = -9174287366948936308L;
  
  /**
   * Distinct from ProjectTagUpdateException, which sits in the project hierarchy instead.
   */
  public TagUpdateException(String message)
  {
    super(message);
  }
}
