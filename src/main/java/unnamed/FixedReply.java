package unnamed;

/**
 * Sends a fixed string and matches no reply.
*/
public final class FixedReply extends NoMatchReply
{
	public FixedReply()
	{
		super(null);
		// Sent as raw text with no reply expected and no retries.
		commandString = "\r~~~\r***";
		forcePlain = true;
		allowFast = false;
		retryOverride = 0;
	}
}
