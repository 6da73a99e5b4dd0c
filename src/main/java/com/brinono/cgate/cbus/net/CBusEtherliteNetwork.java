/*
 * Connects a C-Bus network to one serial port of a networked EtherLite device, addressed as
 * host:port. openStreams parses that address and reuses or creates one driver per host, kept in a
 * static cache shared by every instance. It then checks the port index against the driver's serial
 * port count, opens the port at 9600 baud with 8-bit characters, and exposes its streams as
 * pciInput and pciOutput. closeStreams closes those two streams, and the cached driver stays in
 * the cache.
 */
package com.brinono.cgate.cbus.net;

import com.brinono.cgate.cbus.core.CBusNetwork;
import com.brinono.cgate.cbus.core.CBusNetworkNoPortException;
import com.brinono.cgate.cbus.core.CBusNetworkPortFailureException;
import com.brinono.cgate.cbus.core.CBusNetworkStreamFailureException;
import com.brinono.cgate.project.Project;

import java.util.Hashtable;
import java.util.StringTokenizer;

import portio.EtherLiteDriver;
import portio.PortDriverInfo;
import portio.PortIOException;
import portio.SerialPort;
import portio.SerialPortParams;

/**
 * Network connected through a serial port of an EtherLite.
 */
public class CBusEtherliteNetwork extends CBusNetwork {

	// ------------------------------------ attributes -------------------------------------------
	/**
	 * Cache of EtherLiteDrivers, indexed by host.
	 */
	private static Hashtable<String, EtherLiteDriver> driverCache = null;

	/**
	 * Serial port used by EtherLite
	 */
	private SerialPort serialPort;

	// ------------------------------------ construction -----------------------------------------
	public CBusEtherliteNetwork(Project project, String name, String interfaceAddress, String units, String notes) {
		super(project, name, interfaceAddress, units, notes);
	}

	// ------------------------------------ connecting / disconnecting ---------------------------
	@Override
	public final void loadConfiguration() {
		super.loadConfiguration();
	}

	/**
	 * Try to connect to the EtherLite.
	 * @exception CBusNetworkNoPortException
	 * @exception CBusNetworkPortFailureException
	 */
	@Override
	public final void openStreams() throws CBusNetworkNoPortException, CBusNetworkPortFailureException {
		EtherLiteDriver driver;
		// The interfaceAddress is "host:port"; a missing or non-numeric port becomes -1 and is rejected
		// below as no port.
		StringTokenizer st = new StringTokenizer(interfaceAddress, ":");
		// An empty address, or one made only of ':', makes nextToken throw NoSuchElementException
		// before the port check is reached.
		String host = st.nextToken();
		int port;
		try {
			// For "etl:3" the host is "etl" and the port is 3, while for "etl:x" the parse fails
			// and the port becomes -1.
			port = Integer.parseInt(st.hasMoreTokens() ? st.nextToken() : "");
		} catch (NumberFormatException nfe) {
			port = -1;
		}

		if (host == null || port < 0)
			throw new CBusNetworkNoPortException("Port not found: " + interfaceAddress);

		// The cache is created on first use and is static, so networks on the same host share one
		// driver.
		if (driverCache == null)
			driverCache = new Hashtable<String, EtherLiteDriver>();

		driver = (EtherLiteDriver) driverCache.get(host);
		if (driver == null) {
			try {
				// A new driver is put in the cache only after it opens successfully, so a host
				// that failed is tried again on the next call.
				driver = new EtherLiteDriver(host, 0);
			} catch (PortIOException e) {
				throw new CBusNetworkPortFailureException("Can't open etherlite: " + interfaceAddress);
			}
			driverCache.put(host, driver);
		}

		PortDriverInfo info = driver.getDriverInfo();
		// Ports are zero-based: a driver reporting serialCount 4 accepts ports 0 to 3, and port 4
		// is rejected as not found.
		if (info.serialCount <= port)
			throw new CBusNetworkNoPortException("Port not found: " + interfaceAddress);

		try {
			this.serialPort = new SerialPort(driver, port);
			SerialPortParams pp = new SerialPortParams();
			pp.inBaud = 9600;
			pp.outBaud = 9600;
			pp.framing = 1.0;
			// Outbound flow control follows the pciFlowControl flag, while inbound flow control is
			// always off.
			pp.outFlowControl = pciFlowControl ? 1 : 0;
			pp.inFlowControl = 0;
			pp.charSize = 8;
			pp.loopback = false;
			pp.carrierSense = false;
			pp.exceptionOnParityError = false;
			pp.exceptionOnFramingError = false;
			pp.exceptionOnOverrunError = false;
			pp.exceptionOnBreak = false;
			pp.receiveEnable = true;
			serialPort.setParams(pp);
			serialPort.purge(true, true);
			pciOutput = serialPort.getOutputStream();
			pciInput = serialPort.getInputStream();
		} catch (Exception e) {
			throw new CBusNetworkPortFailureException("Failure opening etherlite port");
		}
	}

	/**
	 * Close the connection.
	 * @exception CBusNetworkStreamFailureException
	 */
	@Override
	public final void closeStreams() throws CBusNetworkStreamFailureException {
		// Closing the port's streams closes its connection.
		try {
			// Each stream is closed only if it is set, and if closing the input throws, the output
			// stream is left unclosed.
			if (pciInput != null)
				pciInput.close();
			if (pciOutput != null)
				pciOutput.close();
		} catch (java.io.IOException e) {
			throw new CBusNetworkStreamFailureException("Failure closing etherlite port");
		}
	}
}
// ======================================= EOC =============================================
