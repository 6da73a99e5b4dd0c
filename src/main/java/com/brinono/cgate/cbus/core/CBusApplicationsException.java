package com.brinono.cgate.cbus.core;

/**
 * Checked exception for loading the application catalog; it carries only a message.
 */
public class CBusApplicationsException
  extends Exception
{
  /**
   * Kept fixed so serialized instances stay readable across builds.
   */
  private static final long serialVersionUID = 7852325828558154492L;
  
  public CBusApplicationsException(String message)
  {
    super(message);
  }
}
