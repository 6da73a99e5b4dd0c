package com.brinono.cgate.cbus.net;

import com.brinono.cgate.cbus.core.CBusNetworkNoPortException;
import com.brinono.cgate.cbus.core.CBusNetworkPortFailureException;
import com.brinono.cgate.cbus.core.CBusNetworkPortInUseException;
import com.brinono.cgate.cbus.core.CBusNetworkStreamFailureException;
import com.brinono.cgate.project.Project;
import com.brinono.portpower.common.NoOpenPortException;
import com.brinono.portpower.common.NoSuchPortException;
import com.brinono.portpower.common.PortInUseException;
import com.brinono.portpower.common.StreamFailureException;
import com.brinono.portpower.common.UnsupportedCommOperationException;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import unnamed.PortStreams;
import unnamed.PortLibraryManager;

public class CBusModemNetwork extends CBusSerialNetwork {
	// ------------------------------------- attributes ----------------------------------------
	private String username;
	private String password;
	private String unusedString;
	private String initCommand;
	private String phoneNumber;
	private int dialTimeoutSeconds = 60;

	// ----------------------------------- construction ----------------------------------------
	/**
	 * Construct this object.
	 */
	public CBusModemNetwork(Project project, String name, String interfaceAddress, String units, String notes) {
		super(project, name, interfaceAddress, units, notes);
	}

	/**
	 * hang up the modem and stop - no response
	 */
	@Override
	public final void closeStreams() {
		try {
			hangUp();	
		}
		catch (IOException ioe) {
		    // A failed hang up is retried once, and a second failure is ignored so the port is
		    // still closed.
		    try {
		    	hangUp();	
		    }
		    catch(IOException ioe2) {
		    	
		    }
		}
		super.closeStreams();
	}
	
	/**
	 * read the modem settings
	 */
	@Override
	public final void loadConfiguration() {
		// -------------------- get the modem initialisation command
		initCommand = getOption("init");
		
		// -------------------- get the username and password
		username = getOption("username");
		password = getOption("password");
		
		// -------------------- get the modem number
		phoneNumber = getOption("number");
		
		super.loadConfiguration();
	}
	
	/**
	 * Try to connect to the port.
	 * @exception CBusNetworkNoPortException
	 * @exception CBusNetworkPortFailureException
	 * @exception CBusNetworkPortInUseException
	 * @exception CBusNetworkStreamFailureException
	 */
	@Override
	public final void openStreams()
	throws 	CBusNetworkNoPortException, 
	CBusNetworkPortFailureException, 
	CBusNetworkPortInUseException,
	CBusNetworkStreamFailureException {

		// -------------------- open the port - does it exist?
		PortLibraryManager plfactory = PortLibraryManager.getInstance();
		if (plfactory.supporter == null) {
			throw new CBusNetworkPortFailureException("Serial Port library not found. ");
		}

		PortStreams pn = null;
		// Open the port
		try {
			// -------------------- open the port
			pn = PortLibraryManager.getInstance().supporter.openPort(interfaceAddress, "CGate" + interfaceAddress);
		} catch (com.brinono.portpower.common.NoSuchPortException nspe) {
			throw new CBusNetworkNoPortException("Port not found: "+interfaceAddress);
		} catch (com.brinono.portpower.common.PortInUseException piue) {
			throw new CBusNetworkPortInUseException("Port in use: "+interfaceAddress);
		} catch (com.brinono.portpower.common.UnsupportedCommOperationException ucoe) {
			throw new CBusNetworkPortFailureException("Serial parameter setting failed");
		} catch (com.brinono.portpower.common.StreamFailureException sfe) {
			throw new CBusNetworkStreamFailureException("Connect failed: "+sfe.getMessage());
		} 

		// A NoOpenPortException here throws without closing the port, unlike the other failures.
		try {
			// -------------------- set the speed
			PortLibraryManager.getInstance().supporter.setPortParams(interfaceAddress, 9600, 8, 1, 0);

			// -------------------- set the flow control
			PortLibraryManager.getInstance().supporter.setFlowControl(interfaceAddress, 2); 

			// -------------------- set port properties
			PortLibraryManager.getInstance().supporter.configureLines(interfaceAddress, true, false, true, true);
		} catch (com.brinono.portpower.common.NoOpenPortException nope) {
			throw new CBusNetworkNoPortException("Port not open: "+interfaceAddress);
		} catch (com.brinono.portpower.common.UnsupportedCommOperationException ucoe) {
			PortLibraryManager.getInstance().supporter.closePort(interfaceAddress);
			throw new CBusNetworkPortFailureException("Serial parameter setting failed");
		}

		pciOutput = pn.outputStream;
		pciInput = pn.inputStream;

		try {
			// -------------------- configure the modem
			waitForResponse("AT\r", "OK", null, 5000);
			if(initCommand != null && initCommand.length() > 0) {
				waitForResponse(initCommand+"\r", "OK", null, 5000);
			}
			
			// -------------------- call the remote site, we should get a "CONNECT" message
			waitForResponse("ATDT"+phoneNumber+"\r", "CONNECT", new String []{"ERROR","BUSY","NO ANSWER","RING","NO CARRIER"}, dialTimeoutSeconds*1000);
						
			// -------------------- enter the username
			waitForResponse(null,"followed by the hash key",null, 4000);
			// Logs in as "CG" followed by username, comma and password; a REJECTED reply aborts.
			waitForResponse("CG"+username+","+password+"\r", "CONNECTED TO C-Bus", new String []{"REJECTED", "NO CARRIER"}, 4000);	
		
		} catch (IOException ioe) {
			PortLibraryManager.getInstance().supporter.closePort(interfaceAddress);
			throw new CBusNetworkStreamFailureException("Connect failed: "+ioe.getMessage());
		} 
	}
	
	/**
	 * Send commands to the modem to dial and log onto C-Bus
	 */

	private void reset2() throws IOException {

		// -------------------- configure the modem
		waitForResponse("AT\r", "OK", null, 5000);
		if(initCommand != null && initCommand.length() > 0) {
			waitForResponse(initCommand+"\r", "OK", null, 5000);
		}
		
		// -------------------- call the remote site, we should get a "CONNECT" message
		waitForResponse("ATDT"+phoneNumber+"\r", "CONNECT", new String []{"ERROR","BUSY","NO ANSWER","RING","NO CARRIER"}, dialTimeoutSeconds*1000);
					
		// -------------------- enter the username
		waitForResponse(null,"followed by the hash key",null, 4000);
		waitForResponse("CG"+username+","+password+"\r", "CONNECTED TO C-Bus", new String []{"REJECTED", "NO CARRIER"}, 4000);				
	}
	
	/**
	 * Hangup the modem
	 */
	private void hangUp() throws IOException {
		String hangUpEscape = "+++";
		String hangUpCommand = "ATH0\r";
		
		if (pciOutput != null) {
			pciOutput.flush();
			// The 3 s pause before "+++" is the modem guard time; an interrupt restarts the whole
			// pause instead of cutting it short.
			while (true) {
				try {
					Thread.sleep(3000);
				} catch (InterruptedException ie) {
					// -------------------- wait out the full guard time again
					continue;
				}
				
				waitForResponse(hangUpEscape, "OK", null, 5000);
				waitForResponse(hangUpCommand, "OK", null, 2000);	
				return;
			}
		}
	}
	
	/**
	 * Flush the input and wait for a response
	 */
	private void waitForResponse(String command, String expectedResponse, String[] badResponses, int timeOutValue) throws IOException {

		InputStream is = pciInput;
		OutputStream os = pciOutput;
		if (is == null || os == null) {
			throw new IOException("streams not available");
		}

		// Input is drained only before a command is sent; with no command, text already buffered
		// may hold the match.
		if (command != null) {
			// flush the buffers
			while (is.available() > 0) {
				is.read();			
			}
		}
		
		// test for response character
		long startTime = System.currentTimeMillis();

		if (command != null) {
			os.write(command.getBytes());
			os.flush();
		}
		
		StringBuffer receivedBytes = new StringBuffer("");
		while(true) {
			int av = is.available();
			if(av == 0) {
				try {
					// sleep if there is nothing to receive
					Thread.sleep(100);
				}
				catch (InterruptedException ie) {
				}
			}
			else {
				// All bytes read so far are kept, so a reply split across reads still matches.
				for( int i = 0; i < av; i++) {
					receivedBytes.append((char)is.read());
				}
				
				// -------------------- check for a match
				if(receivedBytes.indexOf(expectedResponse) >= 0) {
					return;					
				}
				
				// -------------------- check for a bad response
				if(badResponses != null) {
					if(badResponses.length > 0) {
						for(int i = 0; i < badResponses.length; i++) {
							if(receivedBytes.indexOf(badResponses[i]) >= 0) {
								throw new IOException( "Aborting, received bad response: "+badResponses[i]);
							}
						}
					}				
				}
			}
			
			// -------------------- bail out as no match was found
			if(System.currentTimeMillis() - startTime >= timeOutValue) {
				throw new IOException( "No match found for: "+expectedResponse);
			}
		}
	}
}
// ======================================= EOC =============================================
