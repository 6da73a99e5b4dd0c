package com.brinono.cgate.tag;

/**
 * Thrown when no network path can be discovered.
 */
public class PathDiscoverException
  extends Exception
{
  private static final long serialVersionUID = 7153336351177687082L;
  
  /**
   * Not a TagException, so tag database handlers do not catch it.
   */
  public PathDiscoverException(String message)
  {
    super(message);
  }
}
