/*
 * Base for CBus2 units that bind a set of group slots to lighting groups. readGroupAddresses reads
 * the unit's group addresses and passes each one to setGroup. setGroup rebinds the slot: it
 * detaches the old ApplicationGroup, creates and attaches the matching lighting group, and marks
 * the configuration changed. setGroup and clearGroups keep groupAddresses and groupBindings in
 * step, and getGroupList and the Groups property report the indices of the bound groups. Incoming
 * level changes are routed either to bound groups or to the unit's own channels, depending on the
 * source unit.
 */
package com.brinono.cgate.cbus.dev;

import com.brinono.cgate.cbus.app.lighting.CBusLightingApplication;
import com.brinono.cgate.cbus.core.CBusNetwork;
import com.brinono.cgate.sys.SysEvent;

import unnamed.AccessToken;
import unnamed.CBusApplication;
import unnamed.CBusUnitInfo;
import unnamed.IntParameter;
import unnamed.ApplicationGroup;
import unnamed.ParameterCallback;
import unnamed.StringParameter;

public class CBus2IOUnit
		extends CBus2Unit
{
	public CBus2IOUnit( CBusNetwork network, int address, String model, String description, int dayBank, int nightBank, int spareBank )
	{
		super( network, address, model, description, dayBank, nightBank, spareBank );
		// areaSetting is a field initialiser, so it exists before this body runs; groupsSetting
		// does not and is built next.
		properties.register( areaSetting );

		groupsSetting = new StringParameter( "Groups", "List of groups used by this unit", 2, 8, new ParameterCallback()
			{
				@Override
				public void onRead()
				{
					groupsSetting.value = getGroupList();
				}
			}, "" );

		properties.register( groupsSetting );
	}

	public CBus2IOUnit( int address, CBusNetwork network )
	{
		super( address, network );
		properties.register( areaSetting );

		groupsSetting = new StringParameter( "Groups", "List of groups used by this unit", 2, 8, new ParameterCallback()
			{
				@Override
				public void onRead()
				{
					groupsSetting.value = getGroupList();
				}
			}, "" );

		properties.register( groupsSetting );
	}

	boolean readGroupAddresses( AccessToken at )
	{
		// Reads groupCount values at 80. A null result and a result of the wrong length both log
		// the same mismatch event and fail without touching any slot.
		int[] data = readParameters( at, 80, groupCount );
		if( data == null )
		{
			SysEvent.log( 8, 783, network.signature, "Group Address count does not match for unit:" + Integer.toString( unitAddress ) );
			return false;
		} else if( data.length != groupCount )
		{
			SysEvent.log( 8, 783, network.signature, "Group Address count does not match for unit:" + Integer.toString( unitAddress ) );
			return false;
		}

		// Each slot goes through setGroup, so unchanged addresses are skipped unless forceUpdate
		// is set.
		for( int i = 0; i < groupCount; i++ )
		{
			setGroup( i, data[i] );
		}
        return true;
	}

	protected static int[] asGroupArray(int[] groups) 
	{
        return groups;
    }

	/**
	 * There is one binding per group slot, 16 slots in all, kept in step with groupAddresses.
	 */
	ApplicationGroup[] groupBindings = new ApplicationGroup[16];

	protected final void setGroup( int index, int groupAddress )
	{
		// forceUpdate rebinds even an unchanged address, but groupsChanged is set only by a real
		// change.
		if( groupAddresses[index] != groupAddress || forceUpdate )
		{
			groupsChanged |= (groupAddresses[index] != groupAddress);
			if( groupBindings[index] != null )
			{
				// The old binding is detached before the slot is overwritten, so an application
				// group never keeps a link to a slot that has moved.
				groupBindings[index].onUnitRemoved( this );
			}
			groupBindings[index] = null;
			markConfigChanged();
			groupAddresses[index] = groupAddress;
			
			// The group is looked up in the unit's first application. A slot is bound only when
			// that application is a lighting application; otherwise it stays null.
			CBusApplication app = network.getApplication(applications[0], true);
			
			if (app instanceof CBusLightingApplication)
			{
				CBusLightingApplication lightingApp = (CBusLightingApplication) app;
				
				// a group the unit uses is created when missing, as the key units do
				lightingApp.createGroup(groupAddress);
				groupBindings[index] = lightingApp.getGroup(groupAddress);
			}
			
			if( groupBindings[index] != null )
			{
				groupBindings[index].onUnitAdded( this );
			}
		}
	}

	@Override
	protected boolean readStatus(AccessToken arg0) {
		boolean ret = super.readStatus(arg0);
		// An override set elsewhere replaces the read result, but the read still runs first.
		if (statusOverridden)
			return overriddenStatus;
		else
			return ret;
	}

	@Override
	public boolean readConfiguration( AccessToken arg0 ) {
		 // A single & evaluates both reads even if the first fails.
		 return true & readGroupAddresses(arg0) & learnUnitType(arg0);
	 }

	@Override
	public boolean learn( AccessToken arg0, int arg1 )
	{
		boolean ret = true;
		
		ret &= learnUnitType(arg0);
		// Group addresses are read after the unit type and stage, and learnUnitStage comes after
		// them.
		ret &= learnStage(arg0, arg1);
		ret &= readGroupAddresses( arg0 );
		ret &= learnUnitStage(arg0, arg1);
		ret &= learnFinalStage(arg0, arg1);
		
		return ret;
	}

	@Override
	public boolean readGroupLevels(AccessToken at)
	{
		return true;
	}

	@Override
	public final void onGroupLevelChanged( int sourceUnit, int group, int level, CBusUnitInfo uInfo )
	{
		// A change from this unit's own local address is pushed to bound groups; a change from any
		// other unit updates each channel whose slot address equals that source.
		boolean isOwnUnit = (sourceUnit == localAddress);

		if( isOwnUnit )
		{
			for( int i = 0; i < groupCount; i++ )
			{
				// A binding whose index equals the source unit is skipped.
				if( groupBindings[i] != null && groupBindings[i].getIndex() != sourceUnit )
				{
					groupBindings[i].updateLevel( group, unitAddress, level );
				}
			}
		} else
		{
			for( int i = 0; i < groupCount; i++ )
			{
				if( groupAddresses[ i ] == sourceUnit )
				{
					channels[ i ].updateLevel(group, level);
				}
			}
		}
		return;
	}

	@Override
	public final void clearGroups()
	{
		for( int i = 0; i < groupCount; i++ )
		{
			// 0xff marks a slot as unused. Each binding is detached before it is nulled.
			groupAddresses[i] = 0xff;
			if( groupBindings[i] != null )
			{
				groupBindings[i].onUnitRemoved( this );
				groupBindings[i] = null;
			}
		}

	}

	@Override
	public final String getGroupList()
	{
		String ret = "";
		for( int i = 0; i < groupCount; i++ )
		{
			if( groupBindings[i] != null )
			{
				ret += Integer.toString( groupBindings[i].getIndex() ) + ",";
			}
		}
		// Removes the trailing comma, e.g. bound groups 1 and 5 give "1,5," and then "1,5". With
		// no bindings the result stays "".
		if( ret.length() > 1 )
		{
			ret = ret.substring( 0, (ret.length() - 1) );
		}
		return ret;		
	}

	IntParameter areaSetting = new IntParameter( "Area", "The area address for this unit", 2, 8, new ParameterCallback()
		{
			@Override
			public void onRead()
			{
				if( area != null )
				{
					areaSetting.value = area.getAddress();
				} else
				{
					// 255 is reported when the unit has no area.
					areaSetting.value = 255;
				}

			}
		}, 0, 0, 2147483647 );
	StringParameter groupsSetting;

}
