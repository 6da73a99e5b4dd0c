/*
 * Rejects every reply and echo, and passes null to the base class instead of the given unit.
 */
package unnamed;

/**
 * Matches neither responses nor echoes.
*/
public class NoMatchReply extends HexUtil
{
	public NoMatchReply(final CBusUnitInfo bUnit)
	{
		super(null);
	}

	@Override
	protected final boolean matchesReply(final String bCommandReply)
	{
		return false;
	}

	@Override
	protected final boolean matchesEcho(final String bCommandReply)
	{
		return false;
	}
}
