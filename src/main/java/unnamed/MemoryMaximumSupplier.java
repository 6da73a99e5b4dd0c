/*
 * Copies the manager's getMaxMemory result into its memoryMaximum value on every onRead, so each
 * read sees a fresh figure.
 */
package unnamed;

import com.brinono.cgate.CGateManager;

/** Refreshes the manager's memoryMaximum property on each read. */
public final class MemoryMaximumSupplier extends ParameterCallback {
    private CGateManager manager;

    public MemoryMaximumSupplier(CGateManager manager) {
        super();
        this.manager = manager;
    }

    @Override
    public final void onRead() {
        manager.memoryMaximum.value = manager.getMaxMemory();
    }
}
