package com.brinono.cgate.cmd;

import java.io.IOException;

/**
 * Thrown when a write to a command or event socket fails; it carries only a message.
 */
public class CgateSocketIOException
  extends IOException
{
  private static final long serialVersionUID = 3283504794315334565L;
  
  /**
   * Being an IOException, it is caught by existing IOException handlers.
   */
  public CgateSocketIOException(String message)
  {
    super(message);
  }
}
