/*
 * Holds one command's session id, command id and Response for logging and replies. The id getters
 * turn null into "{none}" so describe() always prints both fields. fail(), isDone() and
 * getStatusText() all read the shared Response, and each does nothing or returns a default while
 * no Response is set.
 */
package unnamed;

import com.brinono.cgate.cmd.Response;

/**
 * Holds a command's sessionId, commandId and Response object.
 */
public class CBusUnitInfo
{
	public String sessionId = null;
	public String commandId = null;

	public Response response = null;
	
	public CBusUnitInfo()
	{
	}

	private CBusUnitInfo( String sessionId, String commandId, Response response )
	{
		this.sessionId = sessionId;
		this.commandId = commandId;
		this.response = response;
	}
	
	public final String getCommandId()
	{
		if ( commandId == null ) 
			return "{none}";
		
		return commandId;
	}
	
	public final void setCommandId( String inParam )
	{
		commandId = inParam;
	}
	
	public final String getSessionId()
	{
		if ( sessionId == null ) 
			return "{none}";
		
		return sessionId;
	}
	
	public final void setSessionId( String inParam )
	{
		sessionId = inParam;
	}

	public final String describe()
	{
		return " sessionId=" + getSessionId() + " commandId=" + getCommandId();
	}

	/**
	 * Send a failure response for this packet.
	 */
	public final void fail( int code, String label )
	{
		if ( response != null )
		{
			// The reply is queued first and then sent, so fail() delivers code and label at once;
			// with no Response it is silently skipped.
			response.setPendingReply( code, label );
			response.sendPendingReply();
		}
	}

	public final Response getResponse()
	{
		return response;
	}

	public final void setResponse( Response p )
	{
		response = p;
	}

	public final boolean isDone()
	{
		// Without a Response the command counts as not done.
		if ( response != null )
			return response.flagged;
			
		return false;
	}
	
	public final String getStatusText()
	{
		if ( response != null )
			return response.label;

		return "{unknown}";
	}
}
