/*
 * Each call runs lua/main.lua in a fresh runtime and returns whatever the script printed.
 */
package unnamed;

public final class LuaScriptHolder
{
    LuaScriptRuntime runtime;

    public final String runMainScript()
    {
        runtime = new LuaScriptRuntime("lua", "main.lua");
        runtime.execute();

        return runtime.getOutput();
    }
}
