/*
 * Stand-in for the javax.comm serial port API, written from its callers (the javaxcomm port
 * plugin). It is not the external library: a "serial port" here carries its bytes over TCP,
 * by default to loopback.
 *
 * System properties (read each time the port list is built, or when a port is opened):
 *   javax.comm.ports       comma-separated port names; default: one port named /dev/ttyS0
 *   javax.comm.port.<N>    host:port that port N connects to when opened,
 *                          e.g. -Djavax.comm.port./dev/ttyS0=127.0.0.1:10001
 *   javax.comm.tcp         host:port for any port without its own property;
 *                          default 127.0.0.1:10001
 *
 * Opening a port where nothing listens throws PortInUseException (the only exception the
 * caller of open() handles). Line settings (baud rate, flow control, DTR, RTS) are accepted
 * and have no effect on the TCP connection.
 */
package javax.comm;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Map;
import java.util.Vector;

public class CommPortIdentifier {

	public static final int PORT_SERIAL = 1;

	/** Port list; the caller clears it by reflection and rebuilds it through loadDriver. */
	private static Vector<CommPortIdentifier> masterIdList;

	/** Owners of open ports by port name; kept across rebuilds of the port list. */
	private static final Map<String, String> owners = new HashMap<>();

	private final String name;

	private CommPortIdentifier(String name) {
		this.name = name;
	}

	/**
	 * Rebuilds the port list from the system property javax.comm.ports. The path of a
	 * javax.comm.properties file is accepted and not read.
	 */
	private static synchronized void loadDriver(String propertiesPath) {
		Vector<CommPortIdentifier> list = new Vector<>();
		for (String n : System.getProperty("javax.comm.ports", "/dev/ttyS0").split(",")) {
			n = n.trim();
			if (!n.isEmpty())
				list.add(new CommPortIdentifier(n));
		}
		masterIdList = list;
	}

	public static synchronized Enumeration<CommPortIdentifier> getPortIdentifiers() {
		if (masterIdList == null)
			loadDriver(null);
		return new Vector<>(masterIdList).elements();
	}

	public String getName() {
		return name;
	}

	/**
	 * Always serial here, while the library also reports parallel ports.
	 */
	public int getPortType() {
		return PORT_SERIAL;
	}

	public boolean isCurrentlyOwned() {
		synchronized (owners) {
			return owners.containsKey(name);
		}
	}

	/**
	 * Takes the port for appName, waiting up to timeout ms for another owner to close it, then
	 * connects to the port's TCP address (the same timeout bounds the connect).
	 */
	public CommPort open(String appName, int timeout) throws PortInUseException {
		long deadline = System.currentTimeMillis() + Math.max(timeout, 0);
		synchronized (owners) {
			while (owners.containsKey(name)) {
				long left = deadline - System.currentTimeMillis();
				if (left <= 0)
					throw new PortInUseException(name + " is owned by " + owners.get(name));
				try {
					owners.wait(left);
				} catch (InterruptedException e) {
					Thread.currentThread().interrupt();
					throw new PortInUseException(name + ": interrupted while waiting");
				}
			}
			owners.put(name, appName == null ? "" : appName);
		}
		String address = System.getProperty("javax.comm.port." + name,
				System.getProperty("javax.comm.tcp", "127.0.0.1:10001")).trim();
		Socket socket = new Socket();
		try {
			int colon = address.lastIndexOf(':');
			String host = address.substring(0, Math.max(colon, 0)).replace("[", "").replace("]", "");
			int port = Integer.parseInt(address.substring(colon + 1).trim());
			socket.connect(new InetSocketAddress(host.isEmpty() ? "127.0.0.1" : host, port),
					timeout > 0 ? timeout : 0);
			socket.setTcpNoDelay(true);
			return new SerialPort(name, socket);
		} catch (IOException | RuntimeException e) {
			try {
				socket.close();
			} catch (IOException ignored) {
			}
			release(name);
			throw new PortInUseException(name + ": cannot connect to " + address + ": " + e.getMessage());
		}
	}

	static void release(String portName) {
		synchronized (owners) {
			owners.remove(portName);
			owners.notifyAll();
		}
	}
}
