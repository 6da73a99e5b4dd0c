package com.brinono.cgate.tag.base;

/**
 * Thrown when a deep copy of a tag tree fails.
 */
public class DeepTreeCopyException
  extends Exception
{
  private static final long serialVersionUID = 6545169856862121314L;
  
  public DeepTreeCopyException(String message)
  {
    super(message);
  }
}
