package com.brinono.cgate.cbus.app.clock;

import unnamed.AccessLevel;
import unnamed.CommandGroup;

/**
 * The CLOCK word: sets the time on a network's clock application or asks for a refresh.
 */
public class ClockCommand extends CommandGroup
{
	public ClockCommand() {
		accessChecker = new AccessLevel(3);
		commandPrefix = "CLOCK";
		// After CLOCK, the next word selects one of these subcommands by name.
		addSubcommand("time", new ClockTimeCommand());
		addSubcommand("request_refresh", new ClockRequestRefreshCommand());
	}
}
