/*
 * Packs four pairs of 4-bit values into bytes and writes them to one channel as a sequence of data
 * sends. setPairs must run before sendConfig, which sends a leading 0x09, then the two packed-byte
 * writes, then a closing 0x6b 0xac. No reply or echo is ever matched.
 */
package unnamed;

import com.brinono.cgate.cbus.core.CBusCommandException;

/**
 * Class sends four nibble pairs to a unit.
*/

public final class FourPartCommand extends ConfigCommand
{
	/**
	 * Target unit number.
	 */
	public int channelId;
	public int pairOne;
	public int pairTwo;
	public int pairThree;
	public int pairFour;

	public FourPartCommand(final CBusUnitInfo bUnit)
	{
		super(bUnit);
	}

	/**
	 * Packs each low/high nibble pair into one byte.
	 * @param channel
	 */
	public final void setPairs(final int channel, final int low1, final int high1, final int low2, final int high2,
			final int low3, final int high3, final int low4, final int high4)
	{
		channelId = channel;
		// Each value is masked to four bits; e.g. low1 3 and high1 0x1A give (0xA << 4) + 3 =
		// 0xA3.
		pairOne = ((high1 & 15) << 4) + (low1 & 15);
		pairTwo = ((high2 & 15) << 4) + (low2 & 15);
		pairThree = ((high3 & 15) << 4) + (low3 & 15);
		pairFour = ((high4 & 15) << 4) + (low4 & 15);
	}

	@Override
	public final void sendConfig(final int freetalkDelay) throws CBusCommandException
	{
		// Sent in this fixed order; the base sendConfig is not called.
		sendData(context, channelId, 0xff, new int[] {0x09});
		sendData(context, channelId, 0xff, new int[]{0x84, pairOne, pairTwo});
		sendData(context, channelId, 0xff, new int[]{0x84, pairThree, pairFour});
		sendData(context, channelId, 0xff, new int[] {0x6b, 0xac});
	}

	@Override
	protected final boolean matchesReply(final String commandReply)
	{
		return false;
	}

	@Override
	protected final boolean matchesEcho(final String commandReply)
	{
		return false;
	}

	@Override
	protected final boolean matches(final String bCommandReply)
	{

		return false;
	}

}
