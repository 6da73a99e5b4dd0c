package unnamed;

import com.brinono.cgate.debug.DebugStrings;

/**
 * Lifecycle control, option changes and state queries for one network sync source. getStatus
 * reports its current SyncStage.
 */
public interface NetworkSyncSource
{
    public abstract void setObserver(SyncListener listener);

    public abstract void start();

    public abstract void configure(ResponseListener listener, boolean enabled, int count);

    public abstract void stop();

    public abstract boolean applyOptions(AccessToken token, boolean enabled);

    public abstract void refresh();

    public abstract boolean isRunning();

    public abstract boolean isIdle();

    public abstract boolean isEnabled();

    public abstract void reset();

    public abstract void flush();

    public abstract void close();

    public abstract boolean isSyncing(ResponseListener listener);

    public abstract SyncStage getStatus();
    
    public abstract DebugStrings debugStrings();
}
