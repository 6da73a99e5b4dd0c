package unnamed;

/**
 * Abstract base class for message spammer sources.
 */
public abstract class MessageSource
{

	int address;

	public MessageSource(int address)
	{
		super();
		this.address = address;
	}

	/**
	 * Returns the address of the network that the source belongs to.
	 */
	public final int getAddress()
	{
		return this.address;
	}

	/**
	 * Returns the kind of this message source.
	 */
	public abstract String getKind();

	/**
	 * Returns the next message to be sent by this source.
	 */
	public abstract String nextMessage();

	/* Utility methods */

	protected static int randomInRange(int low, int high)
	{
		// Both bounds are inclusive: randomInRange(1, 2) yields 1 or 2, since Math.random() is
		// below 1.0.
		return low + (int) (Math.random() * ((high - low) + 1));
	}

	private String randomHex(int low, int high)
	{
		return HexUtil.toHexByte(randomInRange(low, high));
	}

	protected final boolean randomBoolean()
	{
		if (randomInRange(0, 1) == 1) {
			return true;
		}

		return false;
	}

}
