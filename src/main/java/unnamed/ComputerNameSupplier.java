/*
 * Hooks the manager's computerName parameter so that each onRead stores the static
 * CGateManager.getComputerName() result in the value of the manager given at construction.
 */
package unnamed;

import com.brinono.cgate.CGateManager;

/** Refreshes the manager's computerName property on each read. */
public final class ComputerNameSupplier extends ParameterCallback {
    private CGateManager manager;

    public ComputerNameSupplier(CGateManager manager) {
        super();
        this.manager = manager;
    }

    @Override
    public final void onRead() {
        manager.computerName.value = CGateManager.getComputerName();
    }
}
