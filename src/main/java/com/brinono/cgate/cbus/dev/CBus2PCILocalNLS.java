/*
 * Local PCI unit that never reports itself as remote; configure prepares the interface and then
 * writes three parameters.
 */
package com.brinono.cgate.cbus.dev;

import com.brinono.cgate.cbus.core.CBusNetwork;
import com.brinono.cgate.cbus.core.CBusNetworkException;

import unnamed.AccessToken;
import unnamed.PciLocal;

public class CBus2PCILocalNLS
		extends CBus2PCILocal
		implements PciLocal
{

	public CBus2PCILocalNLS(CBusNetwork network, int address, String model, String description, int dayBank, int nightBank, int spareBank)
	{
		super( network, address, model, description, dayBank, nightBank, spareBank );
		return;
	}

	private CBus2PCILocalNLS( int unit, CBusNetwork network )
	{
		super( unit, network );
		return;
	}

	@Override
	public final boolean isRemote()
	{
		return false;

	}

	@Override
	public final void configure( AccessToken at )
			throws CBusNetworkException
	{
		// The interface is prepared before any parameter is written.
		prepareInterface( at );

		// 17 is written unless options are both supported and enabled, in which case 85 is
		// written.
		int appInterval = 17;
		if( optionsSupported && optionsEnabled )
		{
			appInterval = 85;
		}

		writeParameter( at, 48, appInterval );
		writeParameter( at, 66, 5 );
		writeParameter( at, 33, 255 );

	}
}
