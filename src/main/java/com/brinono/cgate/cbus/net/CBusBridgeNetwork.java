package com.brinono.cgate.cbus.net;

import com.brinono.cgate.cbus.core.CBusBaseNetwork;
import com.brinono.cgate.cbus.core.CBusCommandException;
import com.brinono.cgate.cbus.core.CBusNetwork;
import com.brinono.cgate.cbus.core.CBusNetworkBridgeFarSideException;
import com.brinono.cgate.cbus.core.CBusNetworkException;
import com.brinono.cgate.cbus.core.CBusUnit;
import com.brinono.cgate.cbus.dev.CBus1Bridge;
import com.brinono.cgate.project.Project;
import com.brinono.cgate.sys.AddressParseException;
import com.brinono.cgate.sys.AddressSyntaxException;
import com.brinono.cgate.sys.DoesNotExistException;

import java.util.Enumeration;

import unnamed.AccessToken;
import unnamed.AddressResolver;
import unnamed.EntityList;
import unnamed.FileTypes;
import unnamed.HexUtil;
import unnamed.ManagedObject;
import unnamed.MmiRecovery;
import unnamed.NetworkHandler;
import unnamed.ResponseListener;
import unnamed.UniversalInterfaceUnit;

/**
 * A Bridge Network represents a chain of C-Bus networks linked by bridge devices
 * A bridged network address is formed from the corresponding near side network name, 
 * and the unit address of the near side bridge unit, combined using a '/' character. 
 * At the core of a bridged network is a C-Bus Bridge device. 
 * The ultimate near side network of a bridged network must be a local network.
 */
public class CBusBridgeNetwork extends CBusNetwork {
	
	// -------------------------------- attributes -------------------------------------
	public NetworkHandler bridgeUnit;
	private NetworkHandler savedBridgeUnit;
	/** True when the near side bridge unit is a universal interface. */
	public boolean universalInterface;

	// -------------------------------- construction -----------------------------------
	public CBusBridgeNetwork(Project project, String name, String address, String units, String notes) {
		super(project, name, address, units, notes);
		bridgeUnit = null;
	}
	
	//---------------------------------- network operations ---------------------------------------------------------
	private void disconnectBridge() throws CBusNetworkException {
		this.closeNetwork((ResponseListener)null);
	}
	
	@Override
	public final void checkConnection(AccessToken token) throws CBusNetworkException {	
		try {
			connectBridge(token);
		}
		catch (AddressParseException ape) {
			throw new CBusNetworkException(ape.getMessage());
		}		
	} 
	
	/**
	 * Same as checkConnection but reports failure as false instead of throwing.
	 */
	@Override
	public final boolean pollConnection(AccessToken token) {
		try {
			connectBridge(token);
		}
		catch(AddressParseException ape) {
			return false;
		}
		catch(CBusNetworkException nce) {
			return false;
		}
		return true;
	}
	
	/**
	 *  Forget the bridge unit so that it is looked up again on the next connect
	 */
	@Override
	public final void onClosed(){
		bridgeUnit = null;
	}

	// -------------------- connect the bridge ----------
	// -------------------- every network except the first needs a bridge unit
	// -------------------- check the other end of the bridge network too
	private void checkNearSideNetworks() throws CBusNetworkException {
		CBusBaseNetwork nextNetwork = null;
		CBusBaseNetwork currentNetwork = this;
		
		// -------------------- go back up the chain
		try {
			nextNetwork = getNearSideNetwork();
		}
		catch(AddressParseException ape) {
			throw new CBusNetworkException("No near side network: "+ ape.getLocalizedMessage());
		}
		
		// A bridge network with no near side cannot route at all, so this fails before the walk.
		if( nextNetwork == null) {
			// -------------------- should have a near side network
			throw new CBusNetworkException("No near side network");
		}
		
		// -------------------- if there is no local network at the end of the chain, we have set up a bridged network with nowhere to go
		while (nextNetwork != null) {

			// -------------------- step one network back
			currentNetwork = nextNetwork;
						
			// -------------------- make-sure the network is running
			if ( !currentNetwork.interfaceState.equals(stateRunning) ) {
				throw new CBusNetworkException("Nearside network ("+currentNetwork.networkNumber+") is not running");
			}
			
			// -------------------- fetch the next network back
			if(currentNetwork instanceof CBusBridgeNetwork) {
				try {
					nextNetwork = ((CBusBridgeNetwork)currentNetwork).getNearSideNetwork();					
				}
				catch(AddressParseException ape) {
					throw new CBusNetworkException("No near side network: "+ ape.getLocalizedMessage());
				}
			}
			else {
				nextNetwork = currentNetwork.findParentBridge();
			}
		}
		// -------------------- currentNetwork should be a valid local network
		if ( !currentNetwork.isRoot() ) {
			throw new CBusNetworkException("No local network");
		}

	}
		
	// -------------------- get a network address from this bridged network
	private String getNetworkAddress() throws AddressSyntaxException {
		// The split is on the last '/', so "net/12/34" gives network "net/12" and unit "34", which
		// lets bridge networks nest.
		int i = interfaceAddress.lastIndexOf("/");
		if( i < 0) {
			throw new AddressSyntaxException("Can't extract network from address");
		}
		return interfaceAddress.substring(0,i);
	}

	// -------------------- get a unit address from this bridged network
	private String getUnitAddress() throws AddressSyntaxException {
		int i = interfaceAddress.lastIndexOf("/");
		if( i < 0) {
			throw new AddressSyntaxException("Can't extract network from address");
		}
		return interfaceAddress.substring(i+1);
	}

	// -------------------- get the near side network for this bridged network
	private CBusBaseNetwork getNearSideNetwork() throws AddressParseException {
		AddressResolver ap = new AddressResolver();
		String networkAddress = getNetworkAddress();
		// -------------------- parse the network address, which is everything up to the final '/'
		EntityList nl = AddressResolver.resolveAddress(project.name3, networkAddress, false, null);
		// The near side address must resolve to exactly one object; none or several is an error.
		if( nl.events.size() <= 0) {
			throw new DoesNotExistException("Routing network not found");
		}
		if( nl.events.size() > 1) {
			throw new AddressSyntaxException("Routing network address is no unique");
		}
		Enumeration v = nl.events.elements();
		ManagedObject o = (ManagedObject)v.nextElement();
		if(o instanceof CBusBaseNetwork) {
			return ((CBusBaseNetwork)o);
		}
		else {
			throw new DoesNotExistException("Addresses object is not a bridge");
		}		
	}
	
	/**
	 * Order matters: the chain is checked first, then the near side MMI must list the bridge unit,
	 * then the unit is attached, then the far side MMI must list the near side network number as a
	 * unit.
	 */
	private void connectBridge(AccessToken token) throws CBusNetworkException, AddressParseException {

		// -------------------- check the network chain
		checkNearSideNetworks();
		CBusBaseNetwork nearSide = null;
		int unitAddress = 0;
		int farSideAddress = 0;
		
		// -------------------- get the near side network for this bridged network
		nearSide = getNearSideNetwork();
		
		// -------------------- fetch the near side unit address from this bridged network
		try {
			// The unit part must be a number from 0 to maxUnits - 1.
			unitAddress = AddressResolver.parseNumberInRange(getUnitAddress(), 0, CBusBridgeNetwork.maxUnits - 1);
		} 
		catch (NumberFormatException nfe) {
	        throw new AddressSyntaxException("Bridge unit address has bad syntax");
		}

		// -------------------- check the mmi of the chain
		MmiRecovery mmir = new MmiRecovery(nearSide);
		FileTypes mmi = mmir.requestMmi(token, null, false);
		if (mmi == null) {
			throw new CBusNetworkException("Routing network MMI failure");
		}
		
		if (!mmi.hasUnit(unitAddress)) {
			throw new AddressParseException("Routing bridge unit not found");			
		}
		
		// -------------------- is there a unit at this address?
		CBusUnit bridgeUnit = nearSide.getUnit(unitAddress);
		if (bridgeUnit == null) {
			// -------------------- check mmi
			nearSide.identifyUnitDefault(token, unitAddress);
			
			// -------------------- re-fetch the unit, we should find the phantom instead of printing this error
			bridgeUnit = nearSide.getUnit(unitAddress);
			if (bridgeUnit == null) {
				throw new CBusNetworkException("Unable to create routing bridge unit");				
			}
		}
		
		// -------------------- bridge device onto phantom
		if (!(bridgeUnit instanceof NetworkHandler)) {
			throw new CBusNetworkException("Proposed routing bridge unit is not a bridge device");
		}
		
		// -------------------- is this a C-Bus universal interface?
		universalInterface = (bridgeUnit instanceof UniversalInterfaceUnit);
		
		// -------------------- set the phantom running if necessary
		if (!bridgeUnit.isState(3)) {
			bridgeUnit.setState(token, 9);
		}
		
		// -------------------- attach this network to the bridge unit
		((NetworkHandler)bridgeUnit).connect(this, true);
		
		// -------------------- build a bridge unit on the far side of the near side network
		// -------------------- and check if the unit exists	
		this.bridgeUnit = (NetworkHandler)bridgeUnit;

		// The far side bridge unit is expected at the address equal to the near side network id,
		// so a near side network named "254" means unit 254 must answer on this network; a
		// non-numeric id throws NumberFormatException here.
		farSideAddress = Integer.parseInt(nearSide.networkNumber);
		new CBus1Bridge(farSideAddress, null).setNetwork(this);
		
		mmir = new MmiRecovery(this);
		mmi = mmir.requestMmi(token, null, false);
		if (mmi == null) {
			throw new CBusNetworkException("Bridged network MMI failure");
		}
		
		// -------------------- if the address does not exist, we can't recover
		if(! mmi.hasUnit(farSideAddress)) {
			throw new CBusNetworkBridgeFarSideException("No unit at the expected far side address: "+farSideAddress);
		}
		
		// -------------------- copy the MMI into this network
		for(int i = 0; i <= 255; i++) {
			setGroupLevel(i,mmi.entries[i]);
		}
		
		updateOnlineUnitCount();
		
		// -------------------- get the bridge device unit on the far side of this bridge network
		bridgeUnit = (CBusUnit)getUnit(farSideAddress);
		if (bridgeUnit == null) {
			// -------------------- check mmi
			identifyUnitDefault(token, farSideAddress);
			
			// -------------------- re-fetch the unit, we should find the phantom instead of printing this error
			bridgeUnit = getUnit(farSideAddress);
			if (bridgeUnit == null) {
				throw new CBusNetworkBridgeFarSideException("Unable to create far side bridge unit");				
			}
		}
		
		if (!(bridgeUnit instanceof NetworkHandler)) {
			throw new CBusNetworkBridgeFarSideException("Far side bridge unit is not a bridge device");
		}
	}

	// ----------------------------------- data/event flow ---------------------------------------------------
	// ----------------------------------- output
	@Override
	public final void sendCommand(HexUtil line) throws CBusCommandException {
		// Connects lazily on the first send after a reset or close, since both clear the bridge
		// unit.
		if (bridgeUnit == null) {
			try {
				checkConnection(getNetworkCommand());
			}
			catch (CBusNetworkException nce) {
				throw new CBusCommandException("unable to connect to network");
			}
		}
		if (bridgeUnit != null) {
			// The route comes from the near side bridge unit, and the line is sent through that
			// unit's parent network; it stays this network's line, as its replies resolve here.
			line.insertByte(bridgeUnit.getUnitAddress());						
			CBusBaseNetwork net = bridgeUnit.getParentNetwork();

			net.sendCommand(line);
		}
	}

	//-------------------------------------------------- state ---------------------------------------
	/**
	 * Save state specific to the leaf class.
	 */
	@Override
	protected final void saveLeafState() {
		saveState();
	}

	/**
	 * Restore state specific to the leaf class.
	 */
	@Override
	protected final void restoreLeafState() {
		restoreState();
	}

	private void saveState() {
		savedBridgeUnit = bridgeUnit;
	}

	private void restoreState() {
		bridgeUnit = savedBridgeUnit;
	}

	/**
	 * Open the connection
	 */
	@Override
	public final void openStreams() {
		// -------------------- no direct ports to open
	}

	/**
	 * Close the connection, forgetting the bridge unit
	 */
	@Override
	public final void closeStreams() {
		bridgeUnit = null;
	}
	
	/**
	 * Nothing to shut down for a bridge network
	 */
	@Override
	public final void detectPci(AccessToken token) {
	}

	/**
	 * Nothing to close for a bridge network
	 */
	public final void close(AccessToken token) {
	}
	
	// -------------------- configuration ---------------
	/**
	 * get queue for display
	 */
	@Override
	public final String describeQueue(String type) {
		return "[no queue for bridge interface]";
	}

	/**
	 * get queued lines
	 */
	public final int getQueuedLineCount() {
		// -1 means there is no queue to count.
		return -1;
	}

	/**
	 * Do nothing
	 */
	public final void setQueueLimit(int count) {
	}
	
	// ----------------------- a bridged network is never a local network
	@Override
	public final boolean isRoot() {
		return false;
	}

	// ----------------- access to the bridge unit
	public final NetworkHandler updateClockSchedule() {
		return bridgeUnit;
	}
	
}
// ======================================= EOC =============================================
