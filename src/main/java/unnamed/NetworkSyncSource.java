/*
 * Declares the contract a network sync source implements; no behaviour lives here. Callers
 * register SyncListener objects, attach or detach a ResponseListener with a verbose flag and retry
 * count, drive the source through start, tick and stop callbacks, and request sync, scan, pause,
 * resume, reset or halt, several of which report success as a boolean.
 */
package unnamed;

import com.brinono.cgate.debug.DebugStrings;

/**
 * Lifecycle control, option changes and state queries for one network sync source. getSnapshot
 * reports its current SyncStage.
 */
public interface NetworkSyncSource
{
    public abstract void addListener(SyncListener listener);

    public abstract void onStart();

    public abstract void attachListener(ResponseListener listener, boolean verbose, int retries);

    public abstract void onStop();

    public abstract boolean applyNetworkMap(AccessToken token, boolean identify);

    public abstract void onTick();

    public abstract boolean runSync();

    public abstract boolean resume();

    public abstract boolean pause();

    public abstract void reset();

    public abstract void detachListener();

    public abstract ResponseListener getSyncListener();

    public abstract void haltSync();

    public abstract boolean scanNetwork(ResponseListener listener);

    public abstract SyncStage getSnapshot();
    
    public abstract DebugStrings getDebugStrings();
}
