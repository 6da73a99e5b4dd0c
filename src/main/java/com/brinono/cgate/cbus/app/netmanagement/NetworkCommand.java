/*
 * Registers the NETWORK command group, which needs access level 5 and has LOCATE as its only
 * subcommand.
 */
package com.brinono.cgate.cbus.app.netmanagement;

import unnamed.AccessLevel;
import unnamed.CommandGroup;

public class NetworkCommand extends CommandGroup {
    public NetworkCommand() {
        this.accessChecker = new AccessLevel(5);
        this.commandPrefix = "NETWORK";
        addSubcommand("locate", new NetworkLocateCommand());
    }
}
