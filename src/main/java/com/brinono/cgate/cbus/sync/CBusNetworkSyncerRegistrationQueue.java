package com.brinono.cgate.cbus.sync;

import java.util.Vector;

import unnamed.RegisteredNetwork;
import unnamed.SyncManager;

/**
 * The networks registered for background sync, in the order they get their turn.
 */
public class CBusNetworkSyncerRegistrationQueue
  extends Vector<RegisteredNetwork>
{
  private static final long serialVersionUID = 1L;

  public final synchronized RegisteredNetwork findSyncer(SyncManager manager)
  {
    // The iteration is safe here because every method that changes the queue in this class holds
    // the same lock.
    for (RegisteredNetwork registered : this)
    {
      // Entries are matched by identity and null entries are skipped. Only the first entry for a
      // manager is found.
      if (registered != null && registered.manager == manager)
      {
        return registered;
      }
    }
    return null;
  }

  /** Moves the manager's entry to the end of the queue; does nothing when it is not queued. */
  public final synchronized void moveToTail(SyncManager manager)
  {
    RegisteredNetwork registered = findSyncer(manager);
    if (registered != null)
    {
      // Removing and re-adding the same object puts it last. The other entries keep their relative
      // order.
      remove(registered);
      add(registered);
    }
  }

  public final synchronized boolean removeSyncer(SyncManager manager)
  {
    RegisteredNetwork registered = findSyncer(manager);
    if (registered == null)
    {
      return false;
    }
    // Only the first entry for this manager is removed. A missing entry returns false.
    return remove(registered);
  }
}
