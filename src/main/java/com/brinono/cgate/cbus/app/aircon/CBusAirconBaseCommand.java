package com.brinono.cgate.cbus.app.aircon;

import unnamed.AddressedCommand;
import unnamed.CBusUnitInfo;

/**
 * Base of the air-conditioning messages: "\05", the application, "00", then a command code
 * whose low 3 bits count the data bytes, and the data.
 */
public abstract class CBusAirconBaseCommand extends AddressedCommand
{
	public CBusAirconBaseCommand(CBusUnitInfo origin) {
		super(origin);
	}

	/** Builds the message for a command code and its data (hex) to the application address. */
	protected final void sendCommand(int application, int code, String data) {
		setPayload(application, code, data);
		retries = 0;
	}

	/**
	 * The mode and flags byte: the mode in bits 0-2, then raw level (bit 3), setback enabled
	 * (bit 4), guard enabled (bit 5) and auxiliary level used (bit 6).
	 */
	protected final int packModeFlags(int mode, boolean rawLevel, boolean setbackEnabled,
			boolean guardEnabled, boolean useAuxLevel) {
		// Mode is masked to bits 0-2, so 9 packs as 1. Mode 3 with raw level gives 0x0B.
		return (mode & 0x07) | (rawLevel ? 0x08 : 0) | (setbackEnabled ? 0x10 : 0)
				| (guardEnabled ? 0x20 : 0) | (useAuxLevel ? 0x40 : 0);
	}
}
