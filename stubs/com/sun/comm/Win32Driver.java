/*
 * Stand-in for the javax.comm serial port API, written from its callers: the javaxcomm port
 * plugin creates this driver by name and initialises it when running on Windows. The stand-in's
 * ports carry bytes over TCP to loopback and come from system properties (see
 * javax.comm.CommPortIdentifier), so there is nothing to initialise.
 */
package com.sun.comm;

import javax.comm.CommDriver;

/**
 * The library's driver loads its native code and registers the ports in initialize; this one does
 * nothing.
 */
public class Win32Driver implements CommDriver {

	@Override
	public void initialize() {
	}
}
