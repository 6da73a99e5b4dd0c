/*
 * Backs cgate.threads by returning CGateManager's thread count as a Lua number.
 */
package unnamed;

import com.brinono.cgate.CGateManager;

import org.luaj.vm2.LuaValue;
import org.luaj.vm2.lib.LibFunction;

final class ThreadCountFunction extends LibFunction
{
    @Override
    public final LuaValue call()
    {
        return valueOf(CGateManager.getThreadCount());
    }
}
