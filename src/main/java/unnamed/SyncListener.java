package unnamed;

import java.util.EventListener;

/**
 * Listener that is told when the synchronisation worker has updated its sync state.
 * 
 **/
public interface SyncListener extends EventListener
{
    /**
     * Called by the worker when its sync state has been updated.
     */
    void onSyncUpdate();
}
