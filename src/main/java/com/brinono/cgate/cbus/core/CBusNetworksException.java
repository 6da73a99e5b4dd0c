package com.brinono.cgate.cbus.core;

import com.brinono.cgate.sys.IGSysException;

/**
 * Base checked exception for managing the list of networks; it carries only a message.
 */
public class CBusNetworksException
  extends IGSysException
{
  private static final long serialVersionUID = 2037247302401272865L;
  
  public CBusNetworksException(String message)
  {
    super(message);
  }
}
