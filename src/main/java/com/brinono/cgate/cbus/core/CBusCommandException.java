package com.brinono.cgate.cbus.core;

import com.brinono.cgate.sys.IGSysException;

/**
 * Thrown when a bus command fails; it carries an event code and message plus a response code and message.
 */
public class CBusCommandException
  extends IGSysException
{
  private static final long serialVersionUID = 5182603790715944178L;
  
  public CBusCommandException(String message)
  {
    super(message);
  }
  
  public CBusCommandException(int eventCode, String eventMessage, int responseCode, String responseMessage)
  {
    super(eventCode, eventMessage, responseCode, responseMessage);
  }
  
  /**
   * Logs the event code and message. The event log (SysEvent) does not exist yet, so this writes to
   * standard error.
   */
  public void log()
  {
    System.err.println(eventCode + " " + getMessage());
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
