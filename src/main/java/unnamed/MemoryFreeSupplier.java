/*
 * Parameter callback that, on each read, refreshes the manager's memoryFree parameter with the
 * JVM's current free heap in bytes, as a decimal string.
 */
package unnamed;

import com.brinono.cgate.CGateManager;

public final class MemoryFreeSupplier extends ParameterCallback {
    
    private CGateManager manager;
    
    public MemoryFreeSupplier(CGateManager manager) {
        
        super();
        this.manager = manager;
        
    }
    
    @Override
    public final void onRead() {
        
        manager.memoryFree.value = String.valueOf(manager.runtime.freeMemory());
        
    }
    
}
