/*
 * Models a bridge unit that links its own network to a second, bridged network. connect records
 * the far network and gives it this unit's address as its PCI address, reset clears that link, and
 * the FarSide property reports the far network's name. learn runs a fixed series of read steps,
 * and one of them, syncPathState, copies a path-info value and seven hop values into fields that
 * getTunnelPath, getHopCount and getActiveHops decode. isActive reports only whether the model
 * string named a bridge model at construction.
 */
package com.brinono.cgate.cbus.dev;

import com.brinono.cgate.cbus.core.CBusBaseNetwork;
import com.brinono.cgate.cbus.core.CBusNetwork;

import unnamed.AccessToken;
import unnamed.ChannelState;
import unnamed.CBusCommand;
import unnamed.NetworkHandler;
import unnamed.ParameterCallback;
import unnamed.StringParameter;

public class CBus1Bridge
		extends CBusBaseUnit
		implements NetworkHandler
{

	/**
	 * The far-side network is set by connect and cleared by reset; null means there is no link,
	 * and FarSide then shows "(unknown)".
	 */
	CBusBaseNetwork bridgedNetwork = null;

	/**
	 * Only the model-string constructor sets this, to true for BRIDGE1N or BRIDGE2F in any letter
	 * case. The unit-number constructor leaves it false, so isActive then returns false.
	 */
	private boolean bridgeFlag = false;

	public CBus1Bridge(CBusNetwork network, int address, String model,
			String description, int dayBank, int nightBank,
			int spareBank) {
		super(network, address, model, description, dayBank, nightBank, spareBank);

		// Bridge properties

		properties.register(tunnelPathSetting);

		// The callback takes the name from bridgedNetwork each time it runs, so FarSide follows
		// later connect and reset calls rather than keeping the value it had at construction.
		farSideSetting = new StringParameter("FarSide", "The name of the network the far side of this bridge", 2, 8, new ParameterCallback() {

			@Override
			public void onRead() {
				if( bridgedNetwork != null ) {
					farSideSetting.value = bridgedNetwork.name;
				} else {
					farSideSetting.value = "(unknown)";
				}
				
			}
		}, "(unknown)");
		
		properties.register(farSideSetting);

		// Is it a bridge?
		bridgeFlag = (model.equalsIgnoreCase("BRIDGE1N") || model
				.equalsIgnoreCase("BRIDGE2F"));

		return;
	}
	
	public CBus1Bridge( int unit, CBusNetwork network )
	{
		super( unit, network );

		// Bridge properties
		
		properties.register(tunnelPathSetting);
		
		farSideSetting = new StringParameter("FarSide", "The name of the network the far side of this bridge", 2, 8, new ParameterCallback() {

			@Override
			public void onRead() {
				if( bridgedNetwork != null )
				{
					farSideSetting.value = bridgedNetwork.name;
				}
				else
				{
					farSideSetting.value = "(unknown)";
				}
				
			}
		}, "(unknown)");
		
		properties.register(farSideSetting);
		
		return;
	}

	@Override
	public final boolean connect(CBusBaseNetwork network, boolean ignoreKnown) {
		// A unit lacking capability 3 is refused only when ignoreKnown is true; with ignoreKnown
		// false the network is taken regardless.
		boolean info = hasCapability(3);

		if (!info && ignoreKnown) {
			return false;
		}

		bridgedNetwork = network;
		network.setPciAddress(unitAddress);
		return true;
	}

	@Override
	public final void reset() {
		if (bridgedNetwork != null) {
			// The far network gets clearConnected(false) before the reference is dropped, and
			// afterwards getNetwork returns null.
			bridgedNetwork.clearConnected(false);
		}
		bridgedNetwork = null;
	}

	@Override
	public final boolean isActive() {
		return bridgeFlag;
	}

	@Override
	public final CBusBaseNetwork getNetwork() {
		return bridgedNetwork;
	}

	@Override
	public final boolean learn( AccessToken at, int stage) {
		// The steps are joined with &= rather than &&, so every step runs even after one fails,
		// and the result is true only if all six succeed.
		boolean ret = true;

		ret &= learnIdentity(at);
		ret &= learnUnitType(at);
		ret &= learnStage(at, stage);
		ret &= learnLegacyStage(at, stage);
		ret &= syncPathState(at);
		ret &= learnFinalStage(at, stage);

		return ret;
	}
	
	/**
	 * Bit 0 is read by hasPathFlag and bits 1 to 3 by getHopCount.
	 */
	private int pathInfo = 0;
	/**
	 * Each of the seven hop values is 255 until the first successful syncPathState.
	 */
	private int[] pathHops = new int[] { 255, 255, 255, 255, 255, 255, 255 };

	private boolean syncPathState(AccessToken arg0) {
		// Reads 8 values at 48: element 0 is the path info and elements 1 to 7 are the hops. A
		// failed read returns false and leaves the stored path untouched.
		int[] data = readParameters( arg0, 48, 8 );
		if( data == null )
		{
			return false;
		}
		
		// If hop info has changed, write config
		if (pathInfo != data[ 0 ])
		{
			pathInfo = data[ 0 ];
			markConfigChanged();
		}
		
		// Only hops that differ mark the configuration changed, so repeating a read with identical
		// data marks nothing.
		for (int ii = 0; ii < 7; ++ii) 
		{
			if (pathHops[ii] != data[ ii + 1 ]) 
			{
				markConfigChanged();
				pathHops[ii] = data[ ii + 1 ];
			}
		}
		
		return true;
	}

	@Override
	public final String getTunnelPath() {
		String ret = "";
		// All seven hops are joined whatever the hop count; the initial state gives
		// "255,255,255,255,255,255,255".
		for (int ii = 0; ii < 6; ii++) {
			ret += Integer.toString(pathHops[ii]) + ",";
		}
		ret += Integer.toString(pathHops[6]);

		return ret;
	}

	@Override
	public final int[] getPathHops() {
		// This returns the field itself, so a caller that changes the array changes the stored
		// path.
		return pathHops;
	}

	// The hop count is held in bits 1-3 of the path info
	@Override
	public final int getHopCount() {
		// For example, a path info of 0x07 gives (7 >> 1) & 7 = 3 hops, and 0x01 gives 0 hops with
		// the path flag set.
		return ((pathInfo >> 1) & 0x07);
	}

	@Override
	public final int[] getActiveHops() {
		// Only the first hop-count entries are copied, and the three-bit count (at most 7) fits
		// the seven-entry array. A count of 0 yields null, not an empty array.
		int len = getHopCount();
		if (len == 0) {
			return null;
		}

		int[] ret = new int[len];
		for (int i = 0; i < len; i++) {
			ret[i] = pathHops[i];
		}

		return ret;
	}

	@Override
	public final boolean hasPathFlag() {
		if ((pathInfo & 1) != 0) {
			return true;
		}

		return false;
	}

	@Override
	public final boolean hasTunnelPath() {
		if (getHopCount() > 0) {
			return true;
		}
		return false;
	}

	@Override
	public final void sendCommand(int arg0, CBusCommand arg1, int arg2) {
		// The third argument is not passed on.
		ChannelState.sendCommand(this, arg0, arg1);
	}

	/**
	 * A field initialiser runs before either constructor body, so the register call in the
	 * constructors sees a built parameter, while farSideSetting has to be assigned there first.
	 */
	StringParameter tunnelPathSetting = new StringParameter(
			"TunnelPath", "The tunneling path for this bridge", 2, 8,
			new ParameterCallback() {

				@Override
				public void onRead() {
					tunnelPathSetting.value = getTunnelPath();
				}
			}, "(unknown)");

	StringParameter farSideSetting;
	
	private boolean pending;
	
	@Override
	public final boolean process(AccessToken token) {
		
		// Returns true only when a firmware version was read and its first character is '3'.
		readFirmwareVersion(token);
		
		if (firmwareVersion == null)
			return false;
		
		if (firmwareVersion.charAt(0) == '3')
		{
			return true;
		}
		
		return false;
	}
	
	@Override
	public final void setNetwork(CBusBaseNetwork arg0) {
		network = arg0;
	}

}
