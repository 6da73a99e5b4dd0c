/*
 * Keeps the manager's javaArguments value current: each onRead call replaces it with the running
 * JVM's input arguments, joined by single spaces.
 */
package unnamed;

import com.brinono.cgate.CGateManager;

import java.lang.management.ManagementFactory;

/** Refreshes the manager's javaArguments property on each read. */
public final class JavaArgumentsSupplier extends ParameterCallback {
    private CGateManager manager;

    public JavaArgumentsSupplier(CGateManager manager) {
        super();
        this.manager = manager;
    }

    @Override
    public final void onRead() {
        // An empty argument list leaves an empty string.
        manager.javaArguments.value = String.join(" ", ManagementFactory.getRuntimeMXBean().getInputArguments());
    }
}
