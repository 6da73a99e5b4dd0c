/*
 * Stand-in for the javax.comm serial port API, written from its callers (the javaxcomm port
 * plugin), whose ports carry bytes over TCP to loopback. Thrown for line settings out of range.
 */
package javax.comm;

public class UnsupportedCommOperationException extends Exception {

	private static final long serialVersionUID = 1L;

	public UnsupportedCommOperationException(String message) {
		super(message);
	}
}
