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
		command = "\r~~~\r***";
		rawText = true;
		skipReply = true;
		retryEnabled = false;
	}
}
