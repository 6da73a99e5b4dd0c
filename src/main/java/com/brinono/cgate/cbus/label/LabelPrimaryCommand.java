/*
 * Sets up the LABEL command group: an access check built with level 5, and four subcommands
 * (clear, clearedlt, kfiget, kfiset), each registered by keyword against its own handler object.
 */
package com.brinono.cgate.cbus.label;

import unnamed.AccessLevel;
import unnamed.ClearDltLabelling;
import unnamed.ClearEdlt;
import unnamed.CommandGroup;
import unnamed.RetrieveKeyFunctionIndicators;
import unnamed.SetKeyFunctionIndicators;

public class LabelPrimaryCommand extends CommandGroup {
    public LabelPrimaryCommand() {
        accessChecker = new AccessLevel(5);
        commandPrefix = "LABEL";
        addSubcommand("clear", new ClearDltLabelling());
        addSubcommand("clearedlt", new ClearEdlt());
        addSubcommand("kfiget", new RetrieveKeyFunctionIndicators());
        addSubcommand("kfiset", new SetKeyFunctionIndicators());
    }
}
