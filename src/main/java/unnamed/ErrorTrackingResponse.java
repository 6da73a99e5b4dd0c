/*
 * Wraps a Response and records whether any pending reply, plain or signed, carried a code from 400
 * to 599; getLastReply exposes the inherited lastSent.
 */
package unnamed;

import com.brinono.cgate.cmd.Response;
import com.brinono.cgate.sys.ObjectSignature;

public final class ErrorTrackingResponse extends Response
{
	boolean failed;

    public ErrorTrackingResponse (Response rc)
	{
		super (rc);
		failed = false;
	}

	public final boolean hasFailed()
	{
		return (failed);
	}

	public final String getLastReply()
	{
		return (lastSent);
	}

	@Override
	public final void setPendingReply (int code, String text)
	{
		super.setPendingReply (code, text);
		// The flag only turns on: a 401 sets it, and a later 200 leaves it set because of the
		// or-assignment.
		failed |= ((code >= 400) & (code < 600));
	}

    @Override
    public final void setPendingReplyWithSignature (int code,
        ObjectSignature id, String text)
	{
		super.setPendingReplyWithSignature (code, id, text);
		failed |= ((code >= 400) & (code < 600));
	}
}
