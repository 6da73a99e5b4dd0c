/*
 * Stand-in for the javax.comm serial port API, written from its callers (the javaxcomm port
 * plugin); its ports carry bytes over TCP, by default to loopback. See CommPortIdentifier for
 * the system properties that choose the ports and their addresses.
 */
package javax.comm;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public abstract class CommPort {

	public abstract InputStream getInputStream() throws IOException;

	public abstract OutputStream getOutputStream() throws IOException;

	public abstract void disableReceiveThreshold();

	public abstract void disableReceiveTimeout();

	public abstract void close();
}
