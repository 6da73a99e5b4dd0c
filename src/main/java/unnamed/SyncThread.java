package unnamed;

import com.brinono.cgate.cbus.sync.ThreadFinishedEvent;

import java.util.Vector;

/**
 * Thread that runs the sync of a sync manager and notifies its listeners when it has finished.
 * 
 **/
public final class SyncThread extends Thread
{

    public SyncManager manager;
    /**
     * Vector is used so adding listeners from other threads does not corrupt the list.
     */
    private Vector<SignalListener> listeners = new Vector<SignalListener>();

    /**
     * Creates a sync thread for a sync manager.
     * 
     * @param dataToConveySyncState
     */
    public SyncThread(SyncManager dataToConveySyncState)
    {
        manager = dataToConveySyncState;
    }

    public final SyncManager getManager()
    {
        return manager;
    }

    @Override
    public final void run()
    {
        // Run the sync, then notify the listeners
        manager.worker.runSync();
        // Listeners are told after performSync returns, whatever its result.
        notifyFinished();
    }

    public final void addListener(SignalListener listener)
    {
        listeners.add(listener);
    }

    private synchronized void notifyFinished()
    {
        // The event object is created but not kept or passed to the listeners.
        new ThreadFinishedEvent(this);
        for (SignalListener cl : listeners)
        {
            cl.onStateChanged();
        }
    }
}
