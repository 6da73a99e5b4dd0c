/*
 * Opens a serial port through the port library's supporter, configures it, and hands its streams
 * to the inherited pciInput and pciOutput fields. openStreams opens the port and sets fixed
 * parameters, flow control and lines. Unless serial.fixbaud says otherwise, it then calls
 * detectBaudRate, which calls tryBaudRate for each candidate rate until one answers. closeStreams
 * closes both streams and then the port. Library exceptions are mapped to the CBusNetwork
 * exception family, so callers handle one set of errors.
 */
package com.brinono.cgate.cbus.net;

import com.brinono.cgate.cbus.core.CBusNetwork;
import com.brinono.cgate.cbus.core.CBusNetworkNoPortException;
import com.brinono.cgate.cbus.core.CBusNetworkPortFailureException;
import com.brinono.cgate.cbus.core.CBusNetworkPortInUseException;
import com.brinono.cgate.cbus.core.CBusNetworkStreamFailureException;
import com.brinono.cgate.project.Project;
import com.brinono.cgate.sys.SysEvent;
import com.brinono.portpower.common.NoOpenPortException;
import com.brinono.portpower.common.NoSuchPortException;
import com.brinono.portpower.common.PortInUseException;
import com.brinono.portpower.common.StreamFailureException;
import com.brinono.portpower.common.UnsupportedCommOperationException;
import com.brinono.portpower.plugin.javaxcomm.PortSupporterJavaxComm;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import javax.comm.SerialPort;

import unnamed.PortLibraryManager;
import unnamed.PortStreams;
import unnamed.PortSupporter;

public class CBusSerialNetwork extends CBusNetwork {
	private SerialPort serialPort;
	private boolean connecting = false;
	private static boolean initialised = false;
	
	public static void updateClockSchedule() {
		if (initialised == false) {
			initialised = true;
		}
	}

	public CBusSerialNetwork(Project project, String name, String port, String baud, String params) {
		super(project, name, port, baud, params);
	}
	
	@Override
	public void refreshState() {
		super.refreshState();
	}
	
	private void reset2() {
		refreshState();
	}

	@Override
	public void openStreams() throws CBusNetworkNoPortException,
			CBusNetworkPortFailureException, CBusNetworkPortInUseException,
			CBusNetworkStreamFailureException {
		
		PortLibraryManager portLibraryManager;
		// A null supporter means no serial library is loaded, so the method fails before any port
		// call can reach a null reference.
		if ((portLibraryManager = PortLibraryManager.getInstance()).supporter == null) {
			throw new CBusNetworkPortFailureException("Serial Port library not found. ");
		}
		
		PortStreams streams;
		try {
			// The port is claimed under the owner name "CGate" followed by the interface address;
			// for example, address COM1 gives CGateCOM1. Each library exception becomes the
			// matching network exception, carrying the address or the cause message.
			streams = 
				(portLibraryManager = PortLibraryManager.getInstance()).supporter.openPort(interfaceAddress,
						(new StringBuilder()).append("CGate").append(interfaceAddress).toString());
		} catch (NoSuchPortException e) {
			throw new CBusNetworkNoPortException((new StringBuilder()).append("Port not found: ").append(interfaceAddress).toString());
		} catch (PortInUseException e) {
			throw new CBusNetworkPortInUseException((new StringBuilder()).append("Port in use: ").append(interfaceAddress).toString());
		} catch (UnsupportedCommOperationException e) {
			throw new CBusNetworkPortFailureException((new StringBuilder()).append("Serial parameter setting failed: ").append(e.getMessage()).toString());
		} catch (StreamFailureException e) {
			throw new CBusNetworkStreamFailureException((new StringBuilder()).append("Connect failed: ").append(e.getMessage()).toString());		
		}

		// This step always uses the literal 9600 and fixed framing values, whatever baud string
		// the network was built with.
		try {
			(portLibraryManager = PortLibraryManager.getInstance()).supporter.setPortParams(interfaceAddress,
				9600, 8, 1, 0);
			// Flow-control value 8 is passed only when pciFlowControl is on and localFlowControl
			// is off; every other combination passes 0.
			int xon = (pciFlowControl && !localFlowControl) ? 8 : 0;
			(portLibraryManager = PortLibraryManager.getInstance()).supporter.setFlowControl(interfaceAddress, xon);
			(portLibraryManager = PortLibraryManager.getInstance()).supporter.configureLines(interfaceAddress, true, true, true, true);
		} catch (NoOpenPortException e) {
			// A not-open report throws without calling closePort, while the parameter failure
			// below releases the port before throwing.
			throw new CBusNetworkNoPortException((new StringBuilder()).append("Port not open: ").append(interfaceAddress).toString());
		} catch (UnsupportedCommOperationException e) {
			(portLibraryManager = PortLibraryManager.getInstance()).supporter.closePort(interfaceAddress);
			throw new CBusNetworkPortFailureException((new StringBuilder()).append("Serial parameter setting failed: ").append(e.getMessage()).toString());
		}
	
		try {	
			pciOutput = streams.outputStream;
			pciInput = streams.inputStream;
			// The probe runs when the value is yes in any letter case, and also when the key is
			// missing, because the default is yes.
			if (getConfigValue("serial.fixbaud", "yes").equalsIgnoreCase("yes")) {
				// probe the interface at each baud rate until it answers
				if (!detectBaudRate(pciInput, pciOutput, true)) {
					// no rate answered: go on at 9600, the rate the probe settles on
					portLibraryManager.supporter.setPortParams(interfaceAddress, 9600, 8, 1, 0);
				}
			}
		} catch (Exception e) {
			(portLibraryManager = PortLibraryManager.getInstance()).supporter.closePort(interfaceAddress);
			// Any probe error, including one from the fallback setPortParams, releases the port
			// and is reported as a stream failure without the original cause.
			throw new CBusNetworkStreamFailureException("Stream creation failed");
		}
	}
	
	// close the streams and release the port
	@Override
	public void closeStreams() {
		// IOExceptions are swallowed so that a failing input close never stops the output close or
		// the port release.
		if (pciInput != null) {
			try {
				pciInput.close();
			} catch (IOException e) {
			}
		}

		if (pciOutput != null) {
			try {
				pciOutput.close();
			} catch (IOException e) {
			}
		}

		PortSupporter supporter;
		// The supporter is checked for null again, so closeStreams also works after openStreams
		// failed at the library check.
		if ((supporter = PortLibraryManager.getInstance().supporter) != null)
			supporter.closePort(interfaceAddress);	
	}
	
	@Override
	public void loadConfiguration() {
		super.loadConfiguration();
	}

	@Override
	public final boolean supportsLocalFlowControl() {	
		PortSupporter supporter;
		// Returns true only when the active supporter is the javax.comm plugin; a missing
		// supporter fails instanceof and gives false.
		if ((supporter = PortLibraryManager.getInstance().supporter) instanceof PortSupporterJavaxComm)
			return true;	
		else
			return false;
	}
	
	private boolean detectBaudRate(InputStream input, OutputStream output, boolean logit) {
		// Rates are tried in this order, and the loop stops at the first accepted one, so at most
		// six attempts run. A silent port sleeps 1.5 s per attempt, about 9 s in total. Example:
		// an interface at 4800 fails at 9600 and 2400, and the 4800 attempt then decides the
		// result.
		int[] baudRates = { 9600, 2400, 4800, 1200, 600, 300 };
		boolean foundBaudRate = false;
		int i = 0;
		do {
			SysEvent.log(9, 799, signature, "Serial attempt at baud " + baudRates[i]);
			foundBaudRate = tryBaudRate(baudRates[i++], input, output);
		} while (foundBaudRate == false && i < 6);
		return foundBaudRate;
	}
	
	/**
	 * Returns true only when the interface is confirmed at 9600. That happens either by answering
	 * at 9600 directly, or by being switched from baudRate and echoing at 9600. Every exception
	 * yields false. Synchronized on this object, so two probes cannot interleave on the port.
	 */
	private synchronized boolean tryBaudRate(int baudRate, InputStream input, OutputStream output) {
        try {
			try {
				PortLibraryManager.getInstance().supporter.setPortParams(interfaceAddress, baudRate, 8, 1, 0);
			} catch (Exception e) {
				return false;
			}
			InputStream portInputStream = input;
			OutputStream portOutputStream = output;
			// After the rate settles, buffered bytes are discarded so that later replies come only
			// from the probe strings.
			Thread.sleep((long)500);
			while (portInputStream.available() > 0) {
				portInputStream.read();
			}
			
			byte[] buffer;
			String line = "\r~~~~~~~~~\r";
			buffer = line.getBytes();
			// The reply to this first string is only logged, not tested.
			portOutputStream.write(buffer);
			portOutputStream.flush();
			SysEvent.log(9, 799, signature, "Serial Tx: " + line);
			Thread.sleep(500);
			while (portInputStream.available() > 0) {
				int val = portInputStream.read();
				SysEvent.log(9, 799, signature, "Serial Rx: " + String.valueOf((char) val));
			}
			
			line = "******\r";
			buffer = line.getBytes();
			portOutputStream.write(buffer);
			portOutputStream.flush();
			SysEvent.log(9, 799, signature, "Serial Tx: " + line);
			Thread.sleep(500);
			boolean correctBaudRate = false;
			while (portInputStream.available() > 0) {
				int val = portInputStream.read();
				SysEvent.log(9, 799, signature, "Serial Rx: " + String.valueOf((char) val));
				// The rate counts as correct when any '*' appears in the reply.
				correctBaudRate |= ((char)val == '*');
			}

			if (correctBaudRate == false) {
				return false;
			} else if (correctBaudRate == true && baudRate == 9600) {
				return true;
			}
			// interface answered at another rate: send the command, then reopen at 9600 and check for an echo
			line = "A33DBDFF\r";
			buffer = line.getBytes();
			portOutputStream.write(buffer);
			portOutputStream.flush();
			SysEvent.log(9, 799, signature, "Serial Tx: " + line);
			// The longer wait comes before the port itself is moved to 9600.
			Thread.sleep(2500);

			try {
				PortLibraryManager.getInstance().supporter.setPortParams(interfaceAddress, 9600, 8, 1, 0);
			} catch (Exception e) {
				return false;
			}

			// Bytes left over from the old rate are discarded so they cannot satisfy the echo
			// check.
			while (portInputStream.available() > 0) {
				portInputStream.read();
			}
			
			line = "\r~~~~~~~~~\r";
			buffer = line.getBytes();
			portOutputStream.write(buffer);
			portOutputStream.flush();
			SysEvent.log(9, 799, signature, "Serial Tx: " + line);
			Thread.sleep(500);
			boolean status = false;
			while (portInputStream.available() > 0) {
				int val = portInputStream.read();
				SysEvent.log(9, 799, signature, "Serial Rx: " + String.valueOf((char) val));
				status = status || (char)val == '~';
			}
			return status;
		} catch (Exception e) {
			return false;
		}
	}

}
