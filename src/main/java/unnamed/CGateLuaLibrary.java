/*
 * Builds the cgate Lua table, which holds only a threads function, and publishes it into a LuaJ
 * environment.
 */
package unnamed;

import org.luaj.vm2.LuaTable;
import org.luaj.vm2.LuaValue;
import org.luaj.vm2.lib.TwoArgFunction;

public final class CGateLuaLibrary extends TwoArgFunction
{
    @Override
    public final LuaValue call(final LuaValue modname, final LuaValue env)
    {
        final LuaTable cgate = new LuaTable(0, 30);

        cgate.set("threads", new ThreadCountFunction());

        env.set("cgate", cgate);
        // It is also stored in package.loaded, so require of cgate returns this same table.
        env.get("package").get("loaded").set("cgate", cgate);

        return cgate;
    }
}
