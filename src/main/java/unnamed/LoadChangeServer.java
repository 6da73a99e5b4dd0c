/*
 * Listens for load change clients. On its own thread it opens a server socket, secure or not, on
 * the given port. Each accepted connection with enough access gets an EventSink over the socket,
 * registered with EventLog, so every message EventLog delivers is streamed to that client. Refused
 * connections are closed and logged; a failure to set up the listener is logged and ends the
 * thread.
 */
package unnamed;

import com.brinono.cgate.access.AccessControlException;
import com.brinono.cgate.sys.AccessContext;
import com.brinono.cgate.sys.SysEvent;

import java.io.BufferedWriter;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;

public final class LoadChangeServer extends ConfigurableComponent
    implements Runnable {
    
    public LoadChangeServer(int port, boolean secure) {
        
        this.port   = port;
        this.secure = secure;
        
    }
    
    private ServerSocket serverSocket;
    private int          port;
    private boolean      secure = false;
    
    // Runnable implementation
    
    public final void run() {
        
        try {
            
            serverSocket = ServerSockets.createServerSocket2(port, secure);
            Socket           socket;
            BufferedWriter   bufWriter;
            
            String encoding = ConfigUtil.getConfigValue("command.encoding", "utf-8");
            
            while (true) {
                
                // An IOException on one connection is ignored, and the loop goes on to accept the
                // next one.
                try {
                    
                    socket = serverSocket.accept();
                    InetAddress inetAddress = socket.getInetAddress();
                    AccessContext accessContext;
                    
                    try {
                        
                        // When access control throws, the connection gets access level 0, which
                        // the check below refuses.
                        accessContext = AccessContext.fromSocket(socket);
                        
                    }
                    catch (AccessControlException e) {
                        
                        accessContext = new AccessContext(0);
                        
                    }
                    // Only clients at access level 2 or above get the stream; a client at level 1,
                    // for example, is closed at once and logged as event 805.
                    if (accessContext.accessLevel >= 2) {
                        
                        SysEvent.log(9, 803, signature, "Host:" + inetAddress.toString()
                            + " opened load change interface from port: " + socket.getPort()
                            + " on local port: " + socket.getLocalPort());
                        
                        // Text is encoded with the command.encoding setting, which is utf-8 by
                        // default.
                        bufWriter = new BufferedWriter(new OutputStreamWriter(socket.getOutputStream(), encoding));
                        
                        // Passing the peer address and port makes the sink log event 804 when its
                        // thread ends.
                        EventSink sink = new EventSink(bufWriter, "LoadChange",
                            "load change", inetAddress.toString(), socket.getPort());
                        
                        EventLog.register(sink);
                        
                    }
                    
                    else {
                        
                        socket.close();
                        
                        SysEvent.log(4, 805, signature, "Access control refused "
                            + (secure ? "secure "  : " ")
                            + "load change connection from " + inetAddress.toString());
                        
                    }
                    
                }
                
                catch (IOException e) { }
                
            }
            
        }
        
        catch (Exception e) {
            
            SysEvent.log(1, 913, null,
                "Can't start " + (secure ? "secure " : " ") +
                "load change port socket on port: " + port +
                " (" + e.getMessage() +
                ")");
            
        }
        
    }
    
}
