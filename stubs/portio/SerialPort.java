/*
 * Stand-in for the portio EtherLite driver library, written from its caller
 * (CBusEtherliteNetwork). Serial port k of a driver is a TCP connection to
 * host:(portio.base-port + k), by default on loopback; see EtherLiteDriver. Closing either
 * stream closes the connection.
 */
package portio;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;

public class SerialPort {

	private final Socket socket;

	public SerialPort(EtherLiteDriver driver, int port) throws PortIOException {
		if (port < 0 || port >= driver.getDriverInfo().serialCount)
			throw new PortIOException("no serial port " + port);
		int tcpPort = driver.basePort + port;
		socket = new Socket();
		try {
			socket.connect(new InetSocketAddress(driver.address, tcpPort), 5000);
			socket.setTcpNoDelay(true);
		} catch (IOException | IllegalArgumentException e) {
			try {
				socket.close();
			} catch (IOException ignored) {
			}
			throw new PortIOException("cannot connect to " + driver.address.getHostAddress() + ":" + tcpPort
					+ ": " + e.getMessage());
		}
	}

	/** Checks the settings for plausible values; they do not change the TCP connection. */
	public void setParams(SerialPortParams params) throws PortIOException {
		if (params.inBaud <= 0 || params.outBaud <= 0 || params.charSize < 5 || params.charSize > 8)
			throw new PortIOException("unsupported serial parameters");
	}

	/** Purging input discards the bytes already received; output is never held back. */
	public void purge(boolean input, boolean output) throws PortIOException {
		if (!input)
			return;
		try {
			InputStream in = socket.getInputStream();
			int n;
			while ((n = in.available()) > 0)
				in.skip(n);
		} catch (IOException e) {
			throw new PortIOException("purge failed: " + e.getMessage());
		}
	}

	public InputStream getInputStream() throws PortIOException {
		try {
			return socket.getInputStream();
		} catch (IOException e) {
			throw new PortIOException(e.getMessage());
		}
	}

	public OutputStream getOutputStream() throws PortIOException {
		try {
			return socket.getOutputStream();
		} catch (IOException e) {
			throw new PortIOException(e.getMessage());
		}
	}
}
