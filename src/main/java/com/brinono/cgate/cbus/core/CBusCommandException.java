package com.brinono.cgate.cbus.core;

import com.brinono.cgate.sys.IGSysException;
import com.brinono.cgate.sys.SysEvent;

/**
 * Thrown when a bus command fails; it carries an event code and message plus a response code and message.
 */
public class CBusCommandException
  extends IGSysException
{
  /**
   * Kept fixed so serialized instances stay readable across builds.
   */
  private static final long serialVersionUID = 5182603790715944178L;
  
  public CBusCommandException(String message)
  {
    super(message);
  }
  
  /**
   * Carries both the event code used by log() and a response code with its own message.
   */
  public CBusCommandException(int eventCode, String eventMessage, int responseCode, String responseMessage)
  {
    super(eventCode, eventMessage, responseCode, responseMessage);
  }
  
  /**
   * Logs the event code and message to the event log.
   */
  public void log()
  {
    // Logs at the default level with the inherited event code and signature; nothing is rethrown.
    SysEvent.log(SysEvent.defaultLevel, eventCode, sig, getMessage());
  }
  
  /**
   * The same as log().
   */
  public void report()
  {
    log();
  }
  
  /**
   * The same as log().
   */
  public void describe()
  {
    log();
  }
}
