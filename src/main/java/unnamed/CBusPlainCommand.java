package unnamed;

/**
 * 
 * A command that never takes the fast path and is never cached.
 * 
 *
 */
abstract class CBusPlainCommand extends HexUtil
{
    public CBusPlainCommand(CBusUnitInfo ua)
    {
        // Both flags are set after the parent constructor so they override whatever it chose.
        super(ua);
        this.forcePlain = true;
        this.allowFast = false;
    }

    @Override
    protected boolean isFastPath(String str)
    {
        return false;
    }

    @Override
    protected boolean isCacheable(String str)
    {
        return false;
    }
    
}
