/*
 * Opens a TCP client connection to a host and port and registers an EventSink over it with
 * SysEvent, so system events are written to that socket line by line. On an IOException, a level-1
 * event 910 is logged and no sink is added.
 */
package unnamed;

import com.brinono.cgate.sys.SysEvent;

import java.io.BufferedWriter;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.net.Socket;

public final class EventSocket extends ConfigurableComponent {
    
    public Socket         socket;
    public BufferedWriter writer;
    public EventSink      eventSink;
    
    public final void open(String host, int port) {
        
        try {
            
            socket = new Socket(host, port);
            writer = new BufferedWriter(new OutputStreamWriter(socket.getOutputStream()));
            eventSink = new EventSink(writer, "EventSocket");
            
            SysEvent.addSink(eventSink);
            
        }
        catch (IOException e) {
            
            SysEvent.log(1, 910,
                signature, "Can't open event interface at: " + host + " port: " + port);
            
        }
        
    }
    
}
