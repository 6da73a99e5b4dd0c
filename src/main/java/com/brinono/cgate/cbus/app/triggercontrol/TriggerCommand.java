package com.brinono.cgate.cbus.app.triggercontrol;

import unnamed.AccessLevel;
import unnamed.CommandGroup;

/**
 * The TRIGGER word: its sub-commands send the trigger control messages to trigger groups.
 */
public class TriggerCommand extends CommandGroup
{
	public TriggerCommand() {
		// One access level covers all four sub-commands.
		accessChecker = new AccessLevel(3);
		commandPrefix = "TRIGGER";
		// The sub-command names match the event names matchResponse reports.
		addSubcommand("max", new TriggerMaxCommand());
		addSubcommand("min", new TriggerMinCommand());
		addSubcommand("event", new TriggerEventCommand());
		addSubcommand("indicatorkill", new TriggerIndicatorKillCommand());
	}
}
