package unnamed;

import com.brinono.cgate.cmd.Response;

/**
 * Sets up callbacks and a place for storing data such as the output Response object.
 */
public class ProjectCallback
{
	public Response response = null;
	
	public ProjectCallback( Response r )
	{
		response = r;
	}

	/**
	 * Hook for subclasses; does nothing by default.
	 */
	public void reset()
	{
	}

	public void info( String text )
	{
		// Without a response, info and text output is dropped.
		if ( response != null )
			response.setPendingReply( 120, text );
	}

	public void text( String text )
	{
		if ( response != null )
			response.sendDebug( text );
	}

	/**
	 * Return true if processing should stop, as flagged on the response.
	 */
	public boolean isFinished()
	{
		// Unlike info and text, this needs a response and throws NullPointerException without one.
		return response.stopRequested;
	}

}
