package unnamed;

/**
 * The two-bit MMI code the bus reported for one unit address: 0 absent, 1 present, 2 and 3 a
 * unit that answered with an off or error indication.
 */
public class Level2
{
    /**
     * Stays 0 (absent) until setLevel is called.
     */
    private int level = 0;

    public Level2()
    {
    }

    public final void setLevel(int level)
    {
        // Stored as given; nothing limits it to 0 to 3.
        this.level = level;
    }

    /** True when the MMI reported anything at this address. */
    public final boolean hasLevel()
    {
        return level != 0;
    }

    /** True for the error indication (11): more than one unit answered at this address. */
    public final boolean isPresent()
    {
        return level == 3;
    }
}
