package com.brinono.cgate.cbus.app.enablecontrol;

import com.brinono.cgate.cbus.app.LabelCommand;

import unnamed.AccessLevel;
import unnamed.CommandGroup;

public class EnableCommand extends CommandGroup
{
	public EnableCommand() {
		accessChecker = new AccessLevel(3);
		keyword = "ENABLE";
		// Each subcommand is registered under its keyword; ENABLE itself requires access level 3.
		addSubCommand("set", new EnableSetCommand());
		addSubCommand("remove", new EnableRemoveCommand());
		addSubCommand("label", new LabelCommand());
	}
}
