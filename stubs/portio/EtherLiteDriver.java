/*
 * Stand-in for the portio EtherLite driver library, written from its caller
 * (CBusEtherliteNetwork). It is not the external library: it carries bytes over TCP, by default
 * to loopback, and keeps it simple:
 *
 *   - an EtherLiteDriver stands for the serial server at a host; creating it only resolves the
 *     host name (an unknown host gives PortIOException);
 *   - its serial port k is a TCP connection to host:(basePort + k), opened when the SerialPort
 *     is created; basePort is the system property portio.base-port (default 10001);
 *   - it reports portio.serial-count serial ports (system property, default 32);
 *   - serial parameters are accepted and have no effect on the TCP connection.
 */
package portio;

import java.net.InetAddress;
import java.net.UnknownHostException;

public class EtherLiteDriver {

	final InetAddress address;
	final int basePort;
	private final PortDriverInfo info;

	/** The second argument (0 from the caller) is accepted and not used. */
	public EtherLiteDriver(String host, int unused) throws PortIOException {
		try {
			address = InetAddress.getByName(host);
		} catch (UnknownHostException e) {
			throw new PortIOException("unknown EtherLite host " + host);
		}
		basePort = Integer.getInteger("portio.base-port", 10001);
		info = new PortDriverInfo(Integer.getInteger("portio.serial-count", 32));
	}

	public PortDriverInfo getDriverInfo() {
		return info;
	}
}
