/*
 * Groups the ENABLE subcommands set, remove and label under one prefix, and the whole group needs
 * access level 3.
 */
package com.brinono.cgate.cbus.app.enablecontrol;

import com.brinono.cgate.cbus.app.LabelCommand;

import unnamed.AccessLevel;
import unnamed.CommandGroup;

public class EnableCommand extends CommandGroup
{
	public EnableCommand() {
		accessChecker = new AccessLevel(3);
		commandPrefix = "ENABLE";
		addSubcommand("set", new EnableSetCommand());
		addSubcommand("remove", new EnableRemoveCommand());
		addSubcommand("label", new LabelCommand());
	}
}
