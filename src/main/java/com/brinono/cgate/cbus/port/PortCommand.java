/*
 * Builds the "PORT" command group at access level 5 and registers its subcommand handlers by the
 * word users type.
 */
package com.brinono.cgate.cbus.port;

import unnamed.CniScan2Command;
import unnamed.CniScanCommand;
import unnamed.IpListCommand;
import unnamed.PortListCommand;
import unnamed.PortProbeCommand;
import unnamed.PortRefreshCommand;
import unnamed.CommandGroup;
import unnamed.AccessLevel;

public class PortCommand extends CommandGroup {

	public PortCommand() {
		this.accessChecker = new AccessLevel(5);
		this.commandPrefix = "PORT";
		// "iflist" and "iplist" are aliases, each backed by its own IpListCommand instance.
		this.addSubcommand("iflist", new IpListCommand());
		this.addSubcommand("iplist", new IpListCommand());
		this.addSubcommand("list", new PortListCommand());
		this.addSubcommand("cniscan", new CniScanCommand());
		this.addSubcommand("cniscan2", new CniScan2Command());
		this.addSubcommand("probe", new PortProbeCommand());
		this.addSubcommand("refresh", new PortRefreshCommand());
	}

}
