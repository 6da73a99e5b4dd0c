/*
 * Parameter callback that, on each read, copies the manager's current static thread count into the
 * manager's threadCount value, so readers see a fresh figure.
 */
package unnamed;

import com.brinono.cgate.CGateManager;

public final class CGateRefreshTask extends ParameterCallback {
    private CGateManager manager;

    public CGateRefreshTask(CGateManager manager) {
        this.manager = manager;
    }

    @Override
    public final void onRead() {
        manager.threadCount.value = CGateManager.getThreadCount();
    }
}
