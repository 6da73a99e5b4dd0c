package unnamed;

import com.brinono.cgate.CGate;

/**
 * This thread runs cgate's main method with the given arguments.
 */
public final class CGateRunner extends Thread
{

    /**
     * Create a new instance
     */
    private CGateRunner( String[] args )
    {
        this.args = args;
    }

    /**
     * Run cgate and wait for it to return.
     */
    @Override
    public final void run()
    {
        // Blocks this thread until CGate.main returns.
        CGate.main( args );
    }

    private static void initialize()
    {
    }

    private String[] args;
    private CGate baseApplicationImplementation;
}
