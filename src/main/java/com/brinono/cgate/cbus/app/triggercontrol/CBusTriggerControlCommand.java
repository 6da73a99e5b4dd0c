package com.brinono.cgate.cbus.app.triggercontrol;

import unnamed.AddressedCommand;
import unnamed.CBusUnitInfo;

/**
 * A trigger control message to one trigger group: min (01 gg), max (79 gg), indicator kill
 * (09 gg) or a trigger event with its action selector (02 gg aa), the same opcodes the
 * lighting-shaped applications use for off, on, terminate and a one-byte level.
 */
public class CBusTriggerControlCommand extends AddressedCommand
{
	/**
	 * These opcodes must match the ones matchResponse tests, since both directions share them.
	 */
	static final int TRIGGER_MIN = 0x01;
	static final int TRIGGER_MAX = 0x79;
	static final int TRIGGER_EVENT = 0x02;
	static final int INDICATOR_KILL = 0x09;

	public CBusTriggerControlCommand(CBusUnitInfo srcUnit) {
		super(srcUnit);
	}

	/**
	 * Builds the message for a code without data (min, max, indicator kill).
	 */
	public final void configure(int application, int code, int group) {
		// retries is set after the payload for both message kinds.
		setPayload(application, code, toHexByte(group));
		retries = 0;
	}

	/**
	 * Builds a trigger event for the group with its action selector.
	 */
	public final void configureEvent(int application, int group, int actionSelector) {
		// The group byte precedes the selector byte, the order in which matchResponse reads them
		// back.
		setPayload(application, TRIGGER_EVENT, toHexByte(group) + toHexByte(actionSelector));
		retries = 0;
	}
}
