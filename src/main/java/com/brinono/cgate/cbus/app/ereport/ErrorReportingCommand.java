package com.brinono.cgate.cbus.app.ereport;

import unnamed.AccessLevel;
import unnamed.CommandGroup;

/**
 * EREPORT command group. It requires access level 3 and exposes only the MESSAGE subcommand.
 */
public class ErrorReportingCommand extends CommandGroup {

	public ErrorReportingCommand() {

		accessChecker = new AccessLevel(3);
		keyword =	"EREPORT";
		addSubcommand("message",	new ErrorReportingMessageCommand());

	}
}
