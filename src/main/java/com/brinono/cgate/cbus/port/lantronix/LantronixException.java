/*
 * Checked exception for CNI scanning failures. Only the no-argument and message constructors are
 * public, so outside code cannot attach a cause.
 */
package com.brinono.cgate.cbus.port.lantronix;

public class LantronixException extends Exception {

	private static final long serialVersionUID = 3908905894709626574L;

	public LantronixException() {
	        super("CNI scanning exception");
	    }

	    public LantronixException(String msg) {
	        super(msg);
	    }

	    private LantronixException(String msg, Throwable cause) {
	        super(msg, cause);
	    }

	    private LantronixException(Throwable cause) {
	        super(cause);
	    }
}
