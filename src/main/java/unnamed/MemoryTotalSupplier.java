/*
 * Copies the manager's getTotalMemory result into its memoryTotal value on every onRead, so each
 * read sees a fresh figure.
 */
package unnamed;

import com.brinono.cgate.CGateManager;

/** Refreshes the manager's memoryTotal property on each read. */
public final class MemoryTotalSupplier extends ParameterCallback {
    private CGateManager manager;

    public MemoryTotalSupplier(CGateManager manager) {
        super();
        this.manager = manager;
    }

    @Override
    public final void onRead() {
        manager.memoryTotal.value = manager.getTotalMemory();
    }
}
