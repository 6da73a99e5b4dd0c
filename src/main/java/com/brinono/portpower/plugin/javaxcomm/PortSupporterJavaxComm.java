/*
 * Implements PortSupporter over the javax.comm API, handling serial ports only. Port listing,
 * ownership checks and opening each first rebuild the serial identifier collections from
 * CommPortIdentifier and then look the port up by name. Opened ports are kept in openPorts by
 * name, and setPortParams, setFlowControl and configureLines act only on ports in that map, so
 * openPort must come first. resetDriverState uses reflection on javax.comm's private state to drop
 * its cached port list and reload drivers from a properties file, and on Windows a class
 * initializer loads the Win32 driver when the class loads.
 */
package com.brinono.portpower.plugin.javaxcomm;

import com.brinono.portpower.common.NoOpenPortException;
import com.brinono.portpower.common.NoSuchPortException;
import com.brinono.portpower.common.StreamFailureException;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.TreeSet;
import java.util.Vector;

import javax.comm.CommDriver;
import javax.comm.CommPort;
import javax.comm.CommPortIdentifier;
import javax.comm.PortInUseException;
import javax.comm.SerialPort;
import javax.comm.UnsupportedCommOperationException;

import unnamed.PortStreams;
import unnamed.PortSupporter;

public class PortSupporterJavaxComm implements PortSupporter {

	/**
	 * Relative path, resolved against the working directory; resetDriverState falls back to the
	 * JRE's lib folder when this file does not exist.
	 */
	private static String commPropertiesPath = "lib/javax.comm.properties";

	static {
		// Runs once when the class loads; any failure, including a missing driver class, is
		// printed and swallowed so the class still loads.
		String osName = System.getProperty("os.name");
		if (osName.startsWith("Windows") || osName.startsWith("Microsoft")) {
			try {
				// initialise the Win32 javax.comm driver on Windows
				final String driverName = "com.sun.comm.Win32Driver";
				CommDriver driver;
				// The driver class is loaded by name, so it is needed only at run time and only on
				// Windows.
				driver = (CommDriver) Class.forName(driverName).newInstance();
				driver.initialize();
			} catch (Throwable e) {
				e.printStackTrace();
			}
		}
	}

	private static void loadWin32Driver() {
		String osName = System.getProperty("os.name");
		if (osName.startsWith("Windows") || osName.startsWith("Microsoft")) {
			try {
				// initialise the Win32 javax.comm driver on Windows
				final String driverName = "com.sun.comm.Win32Driver";
				CommDriver driver;
				driver = (CommDriver) Class.forName(driverName).newInstance();
				driver.initialize();
			} catch (Throwable e) {
				e.printStackTrace();
			}
		}
	}
	
	@Override
	public final boolean isSupported() {
		return true;
	}

	@Override
	public final boolean isSimulated() {
		return false;
	}

	@Override
	public final void resetDriverState() {
		String path = commPropertiesPath;
		try {
			// Using reflection remove port list and reload driver

			// remove old port list
			Field field = CommPortIdentifier.class.getDeclaredField("masterIdList");
			field.setAccessible(true);
			field.set(null, null);

			// reload driver
			File file = new File(path);

			// lib/javax.comm.properties under the working directory is used when it exists;
			// otherwise the path switches to lib/javax.comm.properties under java.home.
			if (!file.exists()) {
				/*
				 * utilise a default properties file path IFF specified properties file path does not exist
				 */
				path = System.getProperty("java.home") + File.separator + "lib" + File.separator + "javax.comm.properties";
			}
			Method method = CommPortIdentifier.class.getDeclaredMethod("loadDriver", String.class);
			method.setAccessible(true);
			try {
				// loadDriver is static, so the target is null; an error thrown inside it arrives
				// wrapped in InvocationTargetException and only its cause's message is printed.
				method.invoke(null, path);
			} catch (InvocationTargetException e) {
				System.out.println(e.getCause().getMessage());
			}

		} catch (Exception e) {
			// Reflection failures, such as a missing field or method, are printed and the method
			// returns normally, leaving the driver state unchanged or only partly reset.
			System.out.println(e.getMessage());
		}
	}

	private static void loadDriverProperties(String path) {
		try {
			// Using reflection remove port list and reload driver

			// remove old port list
			Field field = CommPortIdentifier.class.getDeclaredField("masterIdList");
			field.setAccessible(true);
			field.set(null, null);

			// reload driver
			File file = new File(path);

			if (!file.exists()) {
				/*
				 * utilise a default properties file path IFF specified properties file path does not exist
				 */
				path = System.getProperty("java.home") + File.separator + "lib" + File.separator + "javax.comm.properties";
			}
			Method method = CommPortIdentifier.class.getDeclaredMethod("loadDriver", String.class);
			method.setAccessible(true);
			try {
				method.invoke(null, path);
			} catch (InvocationTargetException e) {
				System.out.println(e.getCause().getMessage());
			}

		} catch (Exception e) {
			System.out.println(e.getMessage());
		}
	}

	// serial port identifiers found by the last refresh
	private Vector<CommPortIdentifier> identifiers = new Vector<CommPortIdentifier>();

	// hashmap to lookup identifiers by port name
	private HashMap<String, CommPortIdentifier> identifiersByName = new HashMap<String, CommPortIdentifier>();

	@Override
	public final String[] getPortNames() {
		refreshPortList();
		/*
		 * to return them in an ordered array, sort the names via a TreeSet
		 */
		TreeSet<String> set = new TreeSet<String>();
		set.addAll(identifiersByName.keySet());
		// Sizing the array from the map is sound because the TreeSet was filled from the same key
		// set; with no serial ports the result is an empty array.
		String[] names = new String[identifiersByName.size()];
		int i = 0;
		for (Iterator<String> it = set.iterator(); it.hasNext();) {
			names[i] = it.next();
			i++;
		}
		return names;
	}

	@Override
	public final boolean isPortOwned(String portName) {
		refreshPortList();
		CommPortIdentifier identifier = identifiersByName.get(portName);
		// A name that is not among the current serial ports reports false rather than throwing.
		if ((identifier != null) && (identifier.isCurrentlyOwned())) {
			return true;
		} else {
			return false;
		}
	}

	@Override
	public final void shutdown() {
		// nothing to do for javax.comm...
	}

	private void refreshPortList() {
		// javax.comm call that can find serial port devices
		Enumeration<?> newIdentifiers;

		// Both collections are cleared first so ports that disappeared since the last call are no
		// longer found.
		identifiers.clear();
		identifiersByName.clear();

		// A null or empty enumeration leaves both collections empty.
		if (((newIdentifiers = CommPortIdentifier.getPortIdentifiers()) != null) && (newIdentifiers.hasMoreElements())) {
			while (newIdentifiers.hasMoreElements()) {
				CommPortIdentifier ci = (CommPortIdentifier) newIdentifiers.nextElement();
				/*
				 * Filter out any parallel or other identifiers
				 */
				if (ci.getPortType() == CommPortIdentifier.PORT_SERIAL) {
					identifiers.add(ci);
					// If two identifiers share a name, both go into the vector but the map keeps
					// only the later one.
					identifiersByName.put(ci.getName(), ci);
				}
			}
		}
	}

	// map for open ports (port name, port)
	private HashMap<String, SerialPort> openPorts = new HashMap<String, SerialPort>();

	@Override
	public final PortStreams openPort(String name, String appName)
			throws NoSuchPortException, StreamFailureException, com.brinono.portpower.common.PortInUseException
	{
		final String applicationsName = appName;

		CommPortIdentifier identifier;
		SerialPort port;
		CommPort commPort;
		InputStream is;
		OutputStream os;

		refreshPortList();

		identifier = identifiersByName.get(name);

		if (identifier == null) {
			throw new NoSuchPortException();
		}

		try {
			// Waits up to 2000 ms for ownership, recording applicationsName as owner; the cast
			// holds because refreshPortList keeps only serial identifiers.
			commPort = identifier.open(applicationsName, 2000);
			port = (SerialPort) commPort;
			// Recorded before the streams are fetched so closeSerialPort can find and remove it if
			// stream setup fails.
			openPorts.put(name, port);

		} catch (PortInUseException e1) {
			// javax.comm's exception is translated into the library's own PortInUseException.
			throw new com.brinono.portpower.common.PortInUseException();
		}

		try {
			is = port.getInputStream();
			os = port.getOutputStream();
		} catch (IOException e) {
			String message = e.getMessage();
			// Closes and unregisters the port so a failed open leaves no entry in openPorts.
			closeSerialPort(port);
			throw new StreamFailureException(message);
		}
		return new PortStreams(is, os);
	}

	@Override
	public final void closePort(String portName) {
		SerialPort port = openPorts.get(portName);
		if (port != null) {
			closeSerialPort(port);
		}
	}

	/**
	 * Close errors are ignored; removal goes through values() because only the port object is at
	 * hand, not its name, and removes the first entry holding it.
	 */
	private void closeSerialPort(SerialPort port) {
		if (port != null) {
			try {
				port.close();
			} catch (Exception e) {
			}
			// the map is keyed by port name, so remove the entry holding this port
			openPorts.values().remove(port);
		}
	}

	@Override
	public final void setPortParams(String portName, int mode, int dataBits, int stopBits, int parity)
			throws com.brinono.portpower.common.UnsupportedCommOperationException, NoOpenPortException {
		// Only ports opened through openPort are found; any other name gives NoOpenPortException.
		SerialPort port = openPorts.get(portName);
		if (port != null) {
			try {
				// javax.comm takes the baud rate as the first argument, so mode is passed in that
				// role.
				port.setSerialPortParams(mode, dataBits, stopBits, parity);
			} catch (UnsupportedCommOperationException e) {
				// A rejected setting surfaces as the library's UnsupportedCommOperationException,
				// without the original message.
				throw new com.brinono.portpower.common.UnsupportedCommOperationException();
			}
		} else {
			throw new NoOpenPortException();
		}
	}

	@Override
	public final void setFlowControl(String portName, int flowControlMode)
			throws com.brinono.portpower.common.UnsupportedCommOperationException, NoOpenPortException {
		SerialPort port = openPorts.get(portName);
		if (port != null) {
			try {
				port.setFlowControlMode(flowControlMode);
			} catch (UnsupportedCommOperationException e) {
				throw new com.brinono.portpower.common.UnsupportedCommOperationException();
			}
		} else {
			throw new NoOpenPortException();
		}
	}

	@Override
	public final void configureLines(String portName, boolean DTR, boolean RTS, boolean enableReceiveThreshold, boolean enableReceiveTimeout)
			throws NoOpenPortException {
		SerialPort port = openPorts.get(portName);
		if (port != null) {
			port.setDTR(DTR);
			port.setRTS(RTS);
			// With both receive threshold and receive timeout switched off, a read on the port's
			// input stream blocks until data arrives.
			port.disableReceiveThreshold();
			port.disableReceiveTimeout();
		} else {
			throw new NoOpenPortException();
		}
	}

}
