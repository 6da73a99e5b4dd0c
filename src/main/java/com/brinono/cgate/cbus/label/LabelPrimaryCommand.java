package com.brinono.cgate.cbus.label;

import unnamed.AccessLevel;
import unnamed.ClearDltLabelling;
import unnamed.ClearEdlt;
import unnamed.PrimaryCommand;
import unnamed.RetrieveKeyFunctionIndicators;
import unnamed.SetKeyFunctionIndicators;

/**
 * Registers the LABEL command and its four subcommands under the keys clear, clearedlt, kfiget and
 * kfiset; access level 5 applies to every subcommand.
 */
public class LabelPrimaryCommand extends PrimaryCommand {
    public LabelPrimaryCommand() {
        accessLevel = new AccessLevel(5);
        name = "LABEL";
        addSubCommand("clear", new ClearDltLabelling());
        addSubCommand("clearedlt", new ClearEdlt());
        addSubCommand("kfiget", new RetrieveKeyFunctionIndicators());
        addSubCommand("kfiset", new SetKeyFunctionIndicators());
    }
}
