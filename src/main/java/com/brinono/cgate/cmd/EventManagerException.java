package com.brinono.cgate.cmd;

/**
 * Thrown when an event mode string can not be parsed.
 */
public class EventManagerException
  extends Exception
{
  private static final long serialVersionUID = -8302193421795284035L;
  
  /**
   * Message only; any underlying parse exception is not kept as cause.
   */
  public EventManagerException(String message)
  {
    super(message);
  }
}
