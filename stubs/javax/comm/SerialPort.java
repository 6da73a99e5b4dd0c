/*
 * Stand-in for the javax.comm serial port API, written from its callers (the javaxcomm port
 * plugin). This serial port is an open TCP connection (by default to loopback, see
 * CommPortIdentifier). Line settings are checked for plausible values and otherwise ignored;
 * reads block until data arrives (no receive threshold or timeout is ever set).
 */
package javax.comm;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;

public class SerialPort extends CommPort {

	private final String name;
	private final Socket socket;
	private boolean closed;

	SerialPort(String name, Socket socket) {
		this.name = name;
		this.socket = socket;
	}

	public void setSerialPortParams(int baudRate, int dataBits, int stopBits, int parity)
			throws UnsupportedCommOperationException {
		if (baudRate <= 0 || dataBits < 5 || dataBits > 8 || stopBits < 1 || stopBits > 3
				|| parity < 0 || parity > 4)
			throw new UnsupportedCommOperationException("unsupported serial parameters " + baudRate + ","
					+ dataBits + "," + stopBits + "," + parity);
	}

	/** flowControl is a combination of the javax.comm FLOWCONTROL_ bits (0 to 15). */
	public void setFlowControlMode(int flowControl) throws UnsupportedCommOperationException {
		if (flowControl < 0 || flowControl > 15)
			throw new UnsupportedCommOperationException("unsupported flow control mode " + flowControl);
	}

	/**
	 * Does nothing here, while on a library port this sets the DTR line; setRTS likewise ignores
	 * RTS.
	 */
	public void setDTR(boolean dtr) {
	}

	public void setRTS(boolean rts) {
	}

	@Override
	public void disableReceiveThreshold() {
	}

	@Override
	public void disableReceiveTimeout() {
	}

	@Override
	public InputStream getInputStream() throws IOException {
		return socket.getInputStream();
	}

	@Override
	public OutputStream getOutputStream() throws IOException {
		return socket.getOutputStream();
	}

	@Override
	public synchronized void close() {
		if (closed)
			return;
		closed = true;
		try {
			socket.close();
		} catch (IOException ignored) {
		}
		CommPortIdentifier.release(name);
	}
}
