package com.brinono.cgate.tag;

/**
 * Thrown when a tag database file name is missing.
 */
public class TagFilenameException
  extends TagException
{
  private static final long serialVersionUID = 8363584407979485942L;
  
  /**
   * Extends TagException, so handlers of tag database failures also catch it.
   */
  public TagFilenameException(String message)
  {
    super(message);
  }
}
