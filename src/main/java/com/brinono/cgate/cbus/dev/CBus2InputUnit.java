/*
 * Models an input unit that learns and reads its configuration like the other CBus2 group units,
 * but reads group levels as 8 raw bytes and checks only basic status.
 */
package com.brinono.cgate.cbus.dev;

import com.brinono.cgate.cbus.core.CBusNetwork;

import unnamed.AccessToken;
import unnamed.UnitParameterCommand;

public class CBus2InputUnit
		extends CBus2IOUnit
{

	public CBus2InputUnit( CBusNetwork network, int address, String model, String description, int dayBank, int nightBank, int spareBank )
	{
		super( network, address, model, description, dayBank, nightBank, spareBank );
	}

	public CBus2InputUnit( int address, CBusNetwork network ) 
	{
		super( address, network );
	}

	@Override
	public boolean learn( AccessToken at, int stage )
	{
		boolean ret = true;
		ret &= learnUnitType(at);
		ret &= learnStage(at, stage);
		ret &= readGroupAddresses( at );
		ret &= learnUnitStage(at, stage);
		ret &= learnFinalStage(at, stage);

		return ret;
	}

	@Override
	protected final boolean readStatus(AccessToken arg0) {
		boolean ret = true;
		// Only the basic status is read here, unlike the base class, and a set override still
		// replaces the result.
		ret &= readBasicStatus(arg0);
		
		if (statusOverridden)
			return overriddenStatus;
		else
			return ret;
	}

	@Override
	public final boolean readConfiguration(AccessToken arg0) {
		 // Both reads always run, because & does not short-circuit.
		 return true & learnUnitType(arg0) & readGroupAddresses(arg0);
	}

	@Override
	public boolean readGroupLevels(AccessToken at)
	{
		UnitParameterCommand uPC = new UnitParameterCommand();
		// Reads 8 bytes from the unit; a null result, or fewer bytes than groupCount, fails before
		// any level is changed.
		int[] data = uPC.readBytes(at, network, unitAddress, 8 );
		if( data == null ){
			return false;
		} else if( data.length < groupCount )
		{
			return false;
		}
		for( int i = 0; i < groupCount; i++ )
		{
			// Each channel's level is set, and also the level of its bound group when the slot has
			// one.
			channels[i].setLevel(data[i]);
			if( groupBindings[i] != null )
			{
				// Set the level in the application as well
				groupBindings[i].setLevel( data[i] );
			}
		}
		return true;
	}

}
