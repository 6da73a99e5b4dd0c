package unnamed;

import java.util.Vector;

/**
 * Keeps every command context (AccessToken) created since start-up.
 */
public final class CommandContextRegistry
{
    /**
     * Created at class load, so getMethodDescriptions never returns null.
     */
    private static CommandContextRegistry instance = new CommandContextRegistry();

    /**
     * All contexts, in the order they were created.
     */
    public Vector<AccessToken> contexts = new Vector<AccessToken>();

    /**
     * Returns the single registry.
     */
    public static CommandContextRegistry getMethodDescriptions()
    {
        return instance;
    }
}
