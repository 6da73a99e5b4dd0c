/*
 * Accepts every reply line and every echo, so any traffic after sending counts as a match.
 */
package unnamed;

/**
 * Matches any response to a command.
*/
public final class MatchAllReply extends HexUtil
{
	public MatchAllReply(final CBusUnitInfo bUnit)
	{
		super(bUnit);
	}

	@Override
	protected final boolean matchesReply(final String bCommandReply)
	{
		return true;
	}

	@Override
	protected final boolean matchesEcho(final String bCommandReply)
	{
		return true;
	}
}
