package com.brinono.cgate.cbus.app.ereport;

import unnamed.AccessLevel;
import unnamed.CommandGroup;

/**
 * EREPORT command group. It requires access level 3 and exposes the MESSAGE and SEND subcommands.
 */
public class ErrorReportingCommand extends CommandGroup {

	public ErrorReportingCommand() {

		accessChecker = new AccessLevel(3);
		commandPrefix =	"EREPORT";
		addSubcommand("message",	new ErrorReportingMessageCommand());
		addSubcommand("send",	new ErrorReportingSendCommand());

	}
}
