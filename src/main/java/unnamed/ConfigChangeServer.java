/*
 * Runs a listening loop that hands each admitted TCP connection a live stream of logged events.
 * run() creates the server socket once and then blocks in accept() forever. Each client is checked
 * for access level and logged, then wrapped in an EventSink over a writer in the configured
 * encoding. That sink is registered with EventLogger, so later dispatched messages are written to
 * the socket. The thread keeps no per-client state of its own; the sink registration is what keeps
 * a client served.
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

/*
 *
 * Separate Configuration change interface to the server.
 *
 */

public final class ConfigChangeServer
extends ConfigurableComponent
implements Runnable
{

  private ServerSocket serverSocket;
  private int port;
  private boolean secure = false;
  /** Public constructor. */
  public ConfigChangeServer(final int __port, final boolean __secure)
  {
    super();
    port = __port;
    secure = __secure;
  }//constructor/1-------------------------------------------------------------------------------------------------------------------

  /**
   * Read from command.encoding (default utf-8) when the instance is built, so a later change to
   * that parameter does not affect an already constructed server.
   */
  private String encoding = ConfigUtil.getConfigValue("command.encoding", "utf-8");

  @Override
  public final void run()
  {
    Socket clientSocket;

    try
    {
      serverSocket = ServerSockets.createServerSocket2( port, secure );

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
            // When no context can be derived from the socket, the client falls back to level 0,
            // which the check below always refuses.
            ac = new AccessContext( 0 );
          }//catch



          // Level 2 or higher is required; refused sockets are closed before logging, and continue
          // returns to accept() without creating a sink.
          if( !(ac.accessLevel >= 2) )
          {
            clientSocket.close();

            SysEvent.log
            (
              4,
              806,
              signature,
              "Access control refused " + (secure ? "secure " : " ") + "config change connection from " + remoteAddress.toString()
            );

            continue;
          }

            SysEvent.log
            (
              9,
              803,
              signature,
              "Host:"
              + remoteAddress.toString()
              + " opened config change interface from port: "
              + clientSocket.getPort()
              + " on local port: "
              + clientSocket.getLocalPort()
            );
          final BufferedWriter bw = new BufferedWriter(new OutputStreamWriter(clientSocket.getOutputStream(), encoding));

          final EventSink eventSink
              = new EventSink
                    (bw, "ConfigChange", "config change", remoteAddress.toString(), clientSocket.getPort());

          // Registered with EventLogger rather than SysEvent, so this client receives the messages
          // that EventLogger dispatches.
          EventLogger.addSink( eventSink );

        }//try
        catch (IOException e)
        {
          // ignored; keep accepting connections
        }//catch
      }//for
    }//try


    catch( java.lang.Exception e )
    {
      // Reached when the server socket can't be created, or when anything other than an
      // IOException escapes the loop; the thread then logs and ends.
      SysEvent.log
      (
        2,
        915,
        null,
        "Can't start " + (secure ? "secure " : " ") + "config change port socket on port: " + port + " (" + e.getMessage() + ")"
      );

      return;
    }//catch
  }//run-----------------------------------------------------------------------------------------------------------------
}//class-------------------------------------------------------------------------------------------------------------------------------
