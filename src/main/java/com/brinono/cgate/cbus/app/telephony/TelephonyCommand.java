/*
 * Groups the five telephony subcommands under the TELEPHONY prefix at access level 3.
 */
package com.brinono.cgate.cbus.app.telephony;

import unnamed.AccessLevel;
import unnamed.CommandGroup;

/**
 * The telephony command group.
 * 
 */
public class TelephonyCommand extends CommandGroup {

	public TelephonyCommand() {
		super();

		accessChecker = new AccessLevel(3);
		commandPrefix = "TELEPHONY";

		// The subcommand names match the event names that matchResponse logs for the same actions.
		addSubcommand("isolate_secondary_outlet", new TelephonyIsolateCommand());
		addSubcommand("recall_last_number_request", new TelephonyRecallRequestCommand());
		addSubcommand("reject_incoming_call", new TelephonyRejectIncomingCallCommand());
		addSubcommand("divert", new TelephonyDivertCommand());
		addSubcommand("clear_diversion", new TelephonyClearDiversionCommand());
	}
}
