/*
 * Handles BROADCAST_EVENT: the first token is the event class and the rest of the line is its
 * text, and the combined message is both logged as a system event and broadcast through the event
 * log.
 */
package unnamed;

import com.brinono.cgate.cmd.Command;
import com.brinono.cgate.cmd.Response;
import com.brinono.cgate.sys.AccessContext;
import com.brinono.cgate.sys.ObjectSignature;
import com.brinono.cgate.sys.SysEvent;

import java.util.StringTokenizer;

/**
 * Sends a broadcast event to the event and status change ports.
 */
final class BroadcastEventCommand extends Command 
{

	/**
	 * Constructor
	 */
	BroadcastEventCommand() 
	{
		this.accessChecker = new AccessLevel(3);
	
		this.setHelp(new String[] {
			"Syntax:  BROADCAST_EVENT SP event-class [event-text]",
			"Send a broadcast event to the event and status change ports.",
			" event-class is the class of this event.",
			" event-text (optional) is the text that will be sent as an event."
		});
	}

  /**
   * @see com.brinono.cgate.cmd.Command#execute(com.brinono.cgate.sys.AccessContext, java.util.StringTokenizer, com.brinono.cgate.cmd.Response)
   */
  @Override
  protected final boolean execute(AccessContext context, StringTokenizer tokens, Response response) 
  {
	if (tokens.hasMoreElements()) 
	{
		String eventClass = tokens.nextToken();
		String eventText = readRemainder(tokens) ;
		
		// The source is named by the context's "name" property, falling back to "cmd", so the log
		// shows who issued the broadcast.
		String sayby = context.getPropertyOrDefault("name", "cmd");
		ObjectSignature source = new ObjectSignature();
		source.assign(sayby,null,false);
		SysEvent.log(3, 703, source, "broadcast_event " + eventClass + " " + eventText);
		EventLog.broadcast("broadcast_event " + eventClass + " " + eventText);
		this.sendOk(response); 
	} 
	else
	{
		// With no tokens at all there is no event class, so the request is rejected.
		this.sendBadRequest(response);
	}
    return false;
  }

}
