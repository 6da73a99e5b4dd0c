/*
 * Models an output unit with group slots and up to 16 terminals. readGroupLevels reads one value
 * per group and copies it into both the channels and the bound groups. mapGroupAddresses compares
 * the stored group addresses with those on the unit without changing them. resolveTerminal and
 * getTerminal look terminals up, the first by 1-based address and the second by 0-based index.
 */
package com.brinono.cgate.cbus.dev;

import com.brinono.cgate.cbus.app.LearnDifferenceMap;
import com.brinono.cgate.cbus.core.CBusNetwork;
import com.brinono.cgate.sys.AddressSyntaxException;
import com.brinono.cgate.sys.DoesNotExistException;
import com.brinono.cgate.sys.SysEvent;

import unnamed.AccessToken;
import unnamed.EntityList;
import unnamed.AddressResolver;

public class CBus2OutputUnit
		extends CBus2IOUnit
{
	private int maxTerminals = 16;
	/**
	 * The array is sized from maxTerminals when the object is built; terminalCount limits which
	 * entries resolveTerminal uses.
	 */
	CBusTerminal[] terminals = new CBusTerminal[maxTerminals];

	public int terminalCount;

	public CBus2OutputUnit( CBusNetwork network, int address, String model, String description, int dayBank, int nightBank, int spareBank )
	{
		super( network, address, model, description, dayBank, nightBank, spareBank );
	}

	public CBus2OutputUnit( int address, CBusNetwork network ) 
	{
		super( address, network );
	}

	@Override
	public boolean readGroupLevels( AccessToken at )
	{
		// Reads groupCount values at 17. A null result or a length mismatch logs an event and
		// leaves every level unchanged.
		int[] data = readValues( at, 17, groupCount, false );
		if( data == null ){
			SysEvent.log( 8, 783, network.signature, "Group Value count does not match for unit:" + Integer.toString( unitAddress ) );
			return false;
		} else if( data.length != groupCount )
		{
			SysEvent.log( 8, 783, network.signature, "Group Value count does not match for unit:" + Integer.toString( unitAddress ) );
			return false;
		}
		for( int i = 0; i < groupCount; i++ )
		{
			channels[i].setLevel(data[i]);
			if( groupBindings[i] != null )
			{
				// Set the level in the application as well
				groupBindings[i].setLevel( data[i] );
			}
		}
		return true;
	}

	// Records each stored group address against the one read from the unit

	public final boolean mapGroupAddresses( AccessToken at, LearnDifferenceMap map )
	{
		// Uses the same group-address read as readGroupAddresses, but only records pairs and does
		// not rebind or mark anything changed.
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

		for( int i = 0; i < groupCount; i++ )
		{
			// Each pair is recorded as the stored address, then the address read from the unit.
			map.recordDifference( groupAddresses[i], data[i] );
		}
		return true;
	}

	@Override
	public final void resolveTerminal( String address, EntityList list )
			throws AddressSyntaxException, DoesNotExistException
	{
		int terminalAddress;

		// "*" adds every non-null terminal below terminalCount and never throws.
		if( address.equals( "*" ) )
		{
			for( int i = 0; i < terminalCount; i++ )
			{
				if( terminals[i] != null )
				{
					list.add( terminals[i] );
				}
			}
			return;
		}

		try
		{
			// Terminal addresses are 1-based, from 1 to terminalCount; text that cannot be parsed
			// becomes an AddressSyntaxException.
			terminalAddress = AddressResolver.parseNumberInRange( address, 1, terminalCount );
		} catch( NumberFormatException e )
		{
			throw new AddressSyntaxException( "Invalid terminal address" );
		}

		// A 1-based address maps to index address - 1, e.g. "3" picks terminals[2]; an empty slot
		// throws DoesNotExistException.
		if( terminals[terminalAddress - 1] != null )
		{
			list.add( terminals[terminalAddress - 1] );
		} else
		{
			throw new DoesNotExistException( "No such terminal" );
		}
	}

	public final int getTerminalCount()
	{
		return terminalCount;
	}

	public final CBusTerminal getTerminal( int terminalNumber )
	{
		// The index is 0-based and checked against the array length, not terminalCount, so an
		// index beyond the count can still return a slot.
		if( terminalNumber < 0 || terminalNumber >= terminals.length )
		{
			return null;
		} else
		{
			return terminals[terminalNumber];
		}
	}
	
}
