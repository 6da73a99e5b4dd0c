package unnamed;

import com.brinono.cgate.cbus.core.CBusCommandException;

/**
 * Base of the commands that configure a unit in several frames: a subclass sends its data frames
 * with {@link #sendData} and may then send its own text (set up beforehand) and wait for the reply.
 */
public abstract class ConfigCommand extends HexUtil
{
	/** Set when a reply with the routing header has been accepted. */
	protected boolean headerSeen = false;

	public ConfigCommand(final CBusUnitInfo bUnit)
	{
		super(bUnit);
	}

	/** Runs the configuration with no delay. */
	public void execute() throws CBusCommandException
	{
		sendConfig(0);
	}

	/**
	 * Waits freetalkDelay milliseconds (letting other traffic through), then sends this command's
	 * own text.
	 */
	public void sendConfig(final int freetalkDelay) throws CBusCommandException
	{
		if (freetalkDelay > 0)
		{
			try
			{
				Thread.sleep(freetalkDelay);
			}
			catch (InterruptedException e)
			{
				// Restores the interrupt flag and sends at once instead of finishing the delay.
				Thread.currentThread().interrupt();
			}
		}
		send();
	}

	/**
	 * Sends one data frame to the target unit ({@code \46 TT 00 <data>}), each byte cut by mask;
	 * no reply is waited for. The command's own text and reply settings are kept.
	 */
	protected final void sendData(final AccessToken ctx, final int target, final int mask, final int[] data)
			throws CBusCommandException
	{
		// The frame borrows commandString and responded. Both are saved so the subclass's own
		// command survives.
		final String own = commandString;
		final boolean ownResponded = responded;
		// Target 0x12, data {1, 2} and mask 0xFF give the text \4612000102.
		final StringBuilder frame = new StringBuilder("\\46").append(toHexByte(target)).append("00");
		for (int i = 0; i < data.length; i++)
		{
			// Mask 0xFF keeps each byte whole; 0x7F clears each byte's top bit.
			frame.append(toHexByte(data[i] & mask));
		}
		setContext(ctx);
		commandString = frame.toString();
		responded = false;
		try
		{
			send();
		}
		finally
		{
			// Restored even when send() throws, so a later sendConfig still sends the subclass's
			// text.
			commandString = own;
			responded = ownResponded;
		}
	}

	/** True when the reply body (after any header) is this command's answer. */
	protected abstract boolean matches(String reply);
}
