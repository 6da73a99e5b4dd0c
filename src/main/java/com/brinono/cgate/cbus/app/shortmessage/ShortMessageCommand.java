/*
 * Registers the SHORTMESSAGE network command and routes its send and refresh sub-commands to their
 * handlers, each with its own AccessLevel check.
 */
package com.brinono.cgate.cbus.app.shortmessage;

import unnamed.CommandGroup;
import unnamed.AccessLevel;

/**
 * Command handler for the <code>ShortMessage</code> network command.
 */
public class ShortMessageCommand extends CommandGroup {

    public ShortMessageCommand() {
        super();

        accessChecker = new AccessLevel(3);
        commandPrefix = "SHORTMESSAGE";

        addSubcommand("send", new ShortMessageSendCommand());
        addSubcommand("refresh", new ShortMessageRefreshCommand());
    }
}
