package com.brinono.cgate.cbus.sync;

import java.util.EventObject;

import com.brinono.cgate.sys.SysEvent;

import unnamed.SyncThread;

/**
 * Raised when a sync thread has finished running its sync; creating it traces the event.
 */
public class ThreadFinishedEvent
  extends EventObject
{
  private static final long serialVersionUID = 1L;

  public ThreadFinishedEvent(SyncThread source)
  {
    super(source);
    // super rejects a null source with IllegalArgumentException, so getName is never called on
    // null.
    SysEvent.trace("Sync thread finished: " + source.getName());
  }
}
