package unnamed;

import java.io.InputStream;
import java.io.OutputStream;

/**
 * The pair of streams of an opened serial port, as returned by a port supporter.
 */
public final class PortStreams {
	/**
	 * Held as handed over by the supporter. The port itself is closed by name through
	 * PortSupporter.closePort.
	 */
	public InputStream inputStream;
	public OutputStream outputStream;

	public PortStreams(InputStream inputStream, OutputStream outputStream) {
		this.inputStream = inputStream;
		this.outputStream = outputStream;
	}
}
