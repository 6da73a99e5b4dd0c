package unnamed;

import com.brinono.cgate.CGateManager;

public final class CGateRefreshTask extends ParameterCallback {
    private CGateManager manager;

    public CGateRefreshTask(CGateManager manager) {
        this.manager = manager;
    }

    @Override
    public final void onRead() {
        manager.threadCountParameter.value = CGateManager.getThreadCount();
    }
}
