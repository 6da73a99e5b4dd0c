package com.brinono.cgate.cbus.sync;

import java.util.Vector;

import unnamed.GatewayNetwork;
import unnamed.SyncManager;
import unnamed.SyncThread;

/**
 * The sync threads of one kind (background or on demand) that the scheduler is tracking.
 */
public class CBusNetworkSyncerThreadVector
  extends Vector<SyncThread>
{
  private static final long serialVersionUID = 1L;

  /** Creates a thread for the manager and adds it; the thread is not started. */
  public final synchronized SyncThread addSyncerThread(SyncManager manager)
  {
    // The thread is added unstarted. Starting it is left to the caller.
    SyncThread thread = new SyncThread(manager);
    add(thread);
    return thread;
  }

  /**
   * This overload runs only when the argument's static type is SyncManager. Otherwise
   * Vector.contains(Object) compares by equals.
   */
  public final synchronized boolean contains(SyncManager manager)
  {
    for (SyncThread thread : this)
    {
      // This compares managers by identity. A thread with a null manager simply fails to match.
      if (thread.manager == manager)
      {
        return true;
      }
    }
    return false;
  }

  public final synchronized SyncThread findThreadByAddress(GatewayNetwork network)
  {
    for (SyncThread thread : this)
    {
      // The project is compared to the network by identity. Threads without a manager are skipped.
      if (thread.manager != null && thread.manager.project == network)
      {
        return thread;
      }
    }
    return null;
  }
}
