/*
 * On each read, stores the bytes in use, which is total minus free memory of the manager's
 * Runtime, as a decimal string in memoryUsed.
 */
package unnamed;

import com.brinono.cgate.CGateManager;

public final class MemoryUsageTask2 extends ParameterCallback
{
    private CGateManager manager;

    public MemoryUsageTask2(CGateManager manager)
    {
        this.manager = manager;
    }

    @Override
    public final void onRead()
    {
        final Runtime runtime = manager.runtime;

        manager.memoryUsed.value = String.valueOf(runtime.totalMemory() - runtime.freeMemory());
    }
}
