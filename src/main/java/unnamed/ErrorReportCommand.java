package unnamed;

import com.brinono.cgate.cmd.Response;
import com.brinono.cgate.sys.AccessContext;

import java.util.StringTokenizer;

/**
 * Generate error reporting messages.
 */
public final class ErrorReportCommand
		extends SpamCommandBase
{

	/**
	 * Creates a new ereport message generator command.
	 */
	public ErrorReportCommand()
	{
		super();
		this.setUsage("EREPORT", "error reporting");
	}

	/**
	 * Executes the message generator.
	 */
	@Override
	protected final boolean execute(AccessContext aCtx, StringTokenizer st, Response response)
	{
		// All parsing and session start-up is in the base class; this class only supplies the kind
		// and the source.
		return this.executeSpam(aCtx, st, response);
	}

	@Override
	protected final MessageSource createSource(int address)
	{
		// Sessions started by this command get their messages from EreportMessage.
		return new EreportMessage(address);
	}
}
