/*
 * Verifies the whole project database for the caller. Each difference is reported to the response
 * through onDifference, and the result is then 200 when there were no differences, or 408 with the
 * count, for example "(Verify failed: 3 differences)".
 */
package unnamed;

import com.brinono.cgate.cmd.Response;
import com.brinono.cgate.sys.AccessContext;
import com.brinono.cgate.tag.TagVerifyException;

public final class VerifyTask implements ErrorReporter
{
	private DbVerifyCommand owner;
	private Response response = null;

	public VerifyTask(DbVerifyCommand owner)
	{
		super();
		this.owner = owner;
	}

	public final boolean verify(AccessContext context, Response response)
	{		
		// The response must be stored before verifyProject runs, because onDifference reports into
		// it during that call.
		this.response = response;
		
		CGateTagDatabase tagBase = TagDatabaseRegistry
				.getProjectDatabase(context.getPrincipal());

		if (tagBase == null)
		{
			owner.replyNoTagDatabase(response);
			return false;
		}

		int count = 0;

		try
		{
			count = tagBase.verifyProject(context.getPrincipal(), this);
		} catch (final TagVerifyException e)
		{
			response.setPendingReply(408, e.getMessage());
			response.flushReply();
			return false;
		}

		if (count == 0)
		{
			response.setPendingReply(200, null);
		}
		else
		{
			response.setPendingReply(408, 
					"(Verify failed: "
					+ Integer.toString(count) + " differences)");
		}
		
		response.flushReply();

		return false;
	}

	@Override
	public final void onDifference(TagProblem e)
	{
		e.reportTo(this.response);
	}

}
