/*
 * Stand-in for the portio EtherLite driver library, written from its caller
 * (CBusEtherliteNetwork); its ports carry bytes over TCP to loopback. See EtherLiteDriver.
 */
package portio;

import java.io.IOException;

public class PortIOException extends IOException {

	private static final long serialVersionUID = 1L;

	public PortIOException(String message) {
		super(message);
	}
}
