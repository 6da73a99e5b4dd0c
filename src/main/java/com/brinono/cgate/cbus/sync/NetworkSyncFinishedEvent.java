package com.brinono.cgate.cbus.sync;

import java.util.EventObject;

import com.brinono.cgate.sys.SysEvent;

import unnamed.NetworkSync;

/**
 * Raised when a network sync has finished; creating it traces the event.
 */
public class NetworkSyncFinishedEvent
  extends EventObject
{
  private static final long serialVersionUID = 1L;

  public NetworkSyncFinishedEvent(NetworkSync source)
  {
    super(source);
    // The trace runs in the constructor, so every event created is traced, whether or not anyone
    // receives it.
    SysEvent.trace("Network sync finished");
  }
}
