package com.brinono.cgate.tag;

/**
 * Thrown when a tag database can not be read.
 */
public class TagReadException
  extends TagException
{
  private static final long serialVersionUID = -7908305574789156559L;
  
  /**
   * Message only; the underlying read error is not attached as a cause.
   */
  public TagReadException(String message)
  {
    super(message);
  }
}
