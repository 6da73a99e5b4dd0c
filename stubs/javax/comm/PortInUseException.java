/*
 * Stand-in for the javax.comm serial port API, written from its callers (the javaxcomm port
 * plugin), whose ports carry bytes over TCP to loopback. Thrown by CommPortIdentifier.open when
 * the port is owned or its TCP address cannot be reached.
 */
package javax.comm;

/**
 * The library's exception also has a public currentOwner field; here only the message names the
 * owner.
 */
public class PortInUseException extends Exception {

	private static final long serialVersionUID = 1L;

	public PortInUseException(String message) {
		super(message);
	}
}
