/*
 * Registers the DEBUG command in the shared command registry under the name debug.
 */
package unnamed;

public final class DebugCommandRegistrar extends CommandModule
{
    public static void register()
    {
        CommandRegistry.registerCommand("debug", new DebugCommand());
    }
}
