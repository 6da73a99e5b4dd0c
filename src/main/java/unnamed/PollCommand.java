package unnamed;

/**
 * Polls one unit address by recalling a single parameter. With replies collected, every unit
 * that answers at the address is counted, so more than one reply means duplicate units.
 */
public class PollCommand extends ReadStatusCommand
{
    /** Sets up the poll of parameter at the unit address. */
    public final void setTarget(int unit, int parameter)
    {
        // A recall of exactly one parameter.
        buildRead(unit, parameter, 1);
    }

    /** Accepts up to n reply lines (at most the line slots the command has). */
    public final void setMaxReplies(int n)
    {
        // Capped at the line slots, so the reply count can never exceed them.
        maxLines = Math.min(n, lines.length);
    }

    /**
     * With collect set, the poll waits out its timeout for replies from every unit at the address
     * instead of completing on the first one, and is not resent.
     */
    public final void setCollectReplies(boolean collect)
    {
        // Call setMaxReplies first, because expectedLines takes maxLines as it is now. Passing
        // false undoes nothing.
        if (collect) {
            expectedLines = maxLines;
            setRetryOverride(0);
        }
    }

    /** The number of units that answered. */
    public final int getReplyCount()
    {
        return getReceivedLines();
    }
}
