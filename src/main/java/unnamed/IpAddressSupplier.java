/*
 * On each read, refreshes the manager's ipAddress parameter value from
 * CGateManager.getIpAddress(), so the value reflects the address at read time.
 */
package unnamed;

import com.brinono.cgate.CGateManager;

public final class IpAddressSupplier extends ParameterCallback {
    private CGateManager manager;
    /**
     * Creates a new instance of IpAddressSupplier
     */
    public IpAddressSupplier(CGateManager aManager) {
        super();
        manager = aManager;
    }

    @Override
    public final void onRead() {
        manager.ipAddress.value = CGateManager.getIpAddress();
    }
}
