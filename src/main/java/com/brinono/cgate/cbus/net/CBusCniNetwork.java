package com.brinono.cgate.cbus.net;

import com.brinono.cgate.cbus.core.CBusNetwork;
import com.brinono.cgate.cbus.core.CBusNetworkNoPortException;
import com.brinono.cgate.cbus.core.CBusNetworkPortFailureException;
import com.brinono.cgate.cbus.core.CBusNetworkStreamFailureException;
import com.brinono.cgate.project.Project;

import java.io.IOException;
import java.net.Socket;
import java.util.NoSuchElementException;
import java.util.StringTokenizer;

/**
 * Network reached through an interface device over TCP. The interface address is "host:port";
 * the connection is made there and nowhere else.
 */
public class CBusCniNetwork extends CBusNetwork {

	/** Upper bound for the connect, as TimedSocket uses it. */
	private static final int CONNECT_TIMEOUT_MS = 5000;

	/** Connection to the interface */
	private Socket socket;

	public CBusCniNetwork(Project project, String name, String interfaceAddress, String units, String notes) {
		super(project, name, interfaceAddress, units, notes);
	}

	/**
	 * Connect to the interface.
	 * @exception CBusNetworkNoPortException the address has no host or no numeric port
	 * @exception CBusNetworkPortFailureException the connection cannot be made
	 */
	@Override
	public final void openStreams() throws CBusNetworkNoPortException, CBusNetworkPortFailureException {
		String host;
		int port;
		try {
			// Only the first two ':' pieces are read, so "host:10001:x" uses port 10001. A missing
			// or non-numeric port is reported as no port.
			StringTokenizer st = new StringTokenizer(interfaceAddress, ":");
			host = st.nextToken();
			port = Integer.parseInt(st.nextToken());
		} catch (NoSuchElementException | NumberFormatException e) {
			host = null;
			port = -1;
		}
		if (host == null || port < 0)
			throw new CBusNetworkNoPortException("Port not found: " + interfaceAddress);

		try {
			socket = TimedSocket.connectToHost(host, port, CONNECT_TIMEOUT_MS);
			// Disables Nagle's algorithm so short frames go out at once instead of being batched.
			socket.setTcpNoDelay(true);
			pciOutput = socket.getOutputStream();
			pciInput = socket.getInputStream();
		} catch (IOException e) {
			// Closes any socket left from a partial setup, for example when getting a stream fails
			// after connecting.
			closeSocket();
			throw new CBusNetworkPortFailureException("Can't connect to " + interfaceAddress + " (" + e.getMessage() + ")");
		}
	}

	/**
	 * Close the connection.
	 */
	@Override
	public final void closeStreams() throws CBusNetworkStreamFailureException {
		closeSocket();
	}

	private void closeSocket() {
		// Repeated calls do nothing once the socket is null; close errors are ignored.
		if (socket != null) {
			try {
				socket.close();
			} catch (IOException e) {
			}
			socket = null;
		}
	}
}
