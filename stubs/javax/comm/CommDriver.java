/*
 * Stand-in for the javax.comm serial port API, written from its callers (the javaxcomm port
 * plugin), whose ports carry bytes over TCP to loopback. A driver is created by class name
 * and initialised; see com.sun.comm.Win32Driver.
 */
package javax.comm;

public interface CommDriver {

	void initialize();
}
