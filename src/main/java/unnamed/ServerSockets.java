package unnamed;

import java.io.IOException;
import java.net.ServerSocket;

import javax.net.ssl.SSLServerSocketFactory;

/** Opens the listening sockets of the command, event and change ports. */
public final class ServerSockets
{
  private ServerSockets()
  {
  }

  /** A plain socket, or an SSL socket from the default factory when secure. */
  public static ServerSocket createServerSocket2(int port, boolean secure) throws IOException
  {
    if (secure) {
      // Uses the default SSL context, so key material comes from the standard javax.net.ssl system
      // properties.
      return SSLServerSocketFactory.getDefault().createServerSocket(port);
    }
    return new ServerSocket(port);
  }
}
