package com.brinono.cgate.tag;

/**
 * Thrown when a tag database can not be written.
 */
public class TagWriteException
  extends TagException
{
  private static final long serialVersionUID = 7192220345621241919L;
  
  /**
   * Message only; the underlying write error is not attached as a cause.
   */
  public TagWriteException(String message)
  {
    super(message);
  }
}
