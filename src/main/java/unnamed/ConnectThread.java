/*
 * Opens a TCP socket on a separate thread. After start, the caller polls the public fields to find
 * either the connected socket or the IOException that stopped it.
 */
package unnamed;

import java.io.IOException;
import java.net.InetAddress;
import java.net.Socket;

public final class ConnectThread extends Thread {
	/**
	 * The field is volatile so that a socket written by run is seen by the thread that polls
	 * hasSocket.
	 */
	public volatile Socket socket = null;
	private String host = null;
	private InetAddress address = null;
	private int port = 0;
	public IOException error = null;

	private ConnectThread(String host, int port) {
		this.host = host;
		this.port = port;
	}

	public ConnectThread(InetAddress address, int port) {
		this.address = address;
		this.port = port;
	}

	@Override
	public final void run() {
		try {
			// host is set only by the private constructor; otherwise the socket is opened to the
			// InetAddress.
			if (host != null) {
				socket = new Socket(host, port);
			} else {
				socket = new Socket(address, port);
			}
		}
		catch (IOException ioException) {
			// Only IOException is caught, so a normal exit leaves exactly one of socket and error
			// set.
			error = ioException;
		}
	}

	public final boolean hasSocket() {
		if (socket == null) {
			return false;
		}
		return true;
	}

	public final boolean hasError() {
		if (error == null) {
			return false;
		}
		return true;
	}

	public final Socket getSocket() {
		return socket;
	}

	public final IOException getError() {
		return error;
	}
}
