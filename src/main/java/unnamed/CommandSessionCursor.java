package unnamed;

/**
 * Walks through a list of command sessions.
 */
public final class CommandSessionCursor extends CBusUnitInfo
{
	private CBusUnitInfo[] sessions = null;
	public int index = 0;
	
	public CommandSessionCursor( CBusUnitInfo[] sessions )
	{
		this.sessions = sessions;
		index = 0;
	}

	/**
	 * Return the current command session or null
	 */
	public CBusUnitInfo current()
	{
		// Null sessions or an index past the end both give null, so stepping past the end does not
		// fail.
		if ( ( sessions != null ) && ( index < sessions.length ) )
			return sessions[ index ];

		return null;
	}

	/**
	 * Advance to next if available, return current.
	 */
	public CBusUnitInfo next()
	{
		CBusUnitInfo current = current();
		// The index advances even past the end, so later calls keep returning null.
		index++;
		return current;
	}

	public final String describe2()
	{
		CBusUnitInfo info = current();
		if ( info == null )
			return "";
		// Same format as describe, but for the current session. Returns an empty string once the
		// cursor has run out.
		return " sessionId=" + info.getSessionId() + " commandId=" + info.getCommandId();
	}

	public String describeAndAdvance()
	{
		String out = describe2();
		index++;
		return out;
	}
}
