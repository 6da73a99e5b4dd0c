package com.brinono.cgate.cbus.core;

/**
 * Thrown when a bus response is missing, truncated or fails its checksum.
 */
public class CBusChecksumException
  extends Exception
{
  /**
   * Kept fixed so serialized instances stay readable across builds.
   */
  private static final long serialVersionUID = 3792151249569887014L;
  
  public CBusChecksumException(String message)
  {
    super(message);
  }
}
