/*
 * Accepts TCP clients on a port and streams SysEvent output to each admitted one. run() creates
 * the server socket, reads the encoding once, then loops on accept(). Each client gets an access
 * context, must reach level 2 and is logged, then wrapped in an EventSink over a writer in that
 * encoding and registered with SysEvent. An IOException for one client is ignored, so the loop
 * keeps serving others.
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

public final class EventServer
extends ConfigurableComponent
implements Runnable
{

  private ServerSocket serverSocket;
  private int port;
  private boolean secure = false;
  /** Public constructor. */
  public EventServer(final int __port, final boolean __secure)
  {
    super();
    port = __port;
    secure = __secure;
  }//constructor/1-------------------------------------------------------------------------------------------------------------------

  @Override
  public final void run()
  {
    Socket clientSocket;
    try
    {
      serverSocket = ServerSockets.createServerSocket2( port, secure );
      // Read once per run, so the encoding applies to every client accepted by this loop; the
      // default is utf-8.
      final String encoding = ConfigUtil.getConfigValue("command.encoding", "utf-8");
      for(;;)
      {
        try
        {
          clientSocket = serverSocket.accept();
          final InetAddress remoteAddress = clientSocket.getInetAddress();


          AccessContext ac;

          try
          {
            ac = AccessContext.fromSocket( clientSocket );
          }//try
          catch( AccessControlException e )
          {
            // A socket whose access context can't be built is treated as level 0 and so refused
            // below.
            ac = new AccessContext( 0 );
          }//catch

          // Refused clients are closed and logged as event 805, and no sink is created for them.
          if(!(ac.accessLevel >= 2))
          {
            clientSocket.close();
            SysEvent.log
            (
              4,
              805,
              signature,
              "Access control refused event connection from " + remoteAddress.toString()
            );

            continue;
          }//if

            SysEvent.log
            (
              9,
              803,
              signature,
              "Host:"
              + remoteAddress.toString()
              + " opened event interface from port: "
              + clientSocket.getPort()
              + " on local port: "
              + clientSocket.getLocalPort()
            );

          final BufferedWriter bw = new BufferedWriter(new OutputStreamWriter(clientSocket.getOutputStream(), encoding));

          final EventSink eventSink
              = new EventSink
                (bw, "SysEvent", "event", remoteAddress.toString(), clientSocket.getPort());

          // Unlike the config change server, this sink goes to SysEvent, so the client sees system
          // events.
          SysEvent.addSink( eventSink );
        }//try

        catch (IOException e)
        {
          // ignored; keep accepting connections
        }//catch
      }//for
    }//try


    catch( Exception e )
    {
      // Reached when the socket can't be created or a non-IO exception escapes the loop; logged at
      // level 1 as event 913, and the thread ends.
      SysEvent.log
      (
        1,
        913,
        signature,
        "Can't start " + (secure ? "secure " : " ") + "event server socket on port: " + port + " (" + e.getMessage() + ")"
      );
      return;
    }//catch
  }//run-----------------------------------------------------------------------------------------------------------------
}//class-------------------------------------------------------------------------------------------------------------------------------
