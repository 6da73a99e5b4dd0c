package com.brinono.cgate.cbus.app.telephony;

import unnamed.AccessLevel;
import unnamed.CommandGroup;

/**
 * The telephony command group.
 * 
 */
public class TelephonyCommand extends CommandGroup {

	/**
	 * Registers the TELEPHONY subcommands; the names match the event names that matchResponse
	 * logs.
	 */
	public TelephonyCommand() {
		super();

		accessLevel = new AccessLevel(3);
		name = "TELEPHONY";

		addCommand("isolate_secondary_outlet", new TelephonyIsolateCommand());
		addCommand("recall_last_number_request", new TelephonyRecallRequestCommand());
		addCommand("reject_incoming_call", new TelephonyRejectIncomingCallCommand());
		addCommand("divert", new TelephonyDivertCommand());
		addCommand("clear_diversion", new TelephonyClearDiversionCommand());
	}
}
