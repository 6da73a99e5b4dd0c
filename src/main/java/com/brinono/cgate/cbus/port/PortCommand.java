package com.brinono.cgate.cbus.port;

import unnamed.CniScan2Command;
import unnamed.CniScanCommand;
import unnamed.IpListCommand;
import unnamed.PortListCommand;
import unnamed.PortProbeCommand;
import unnamed.PortRefreshCommand;
import unnamed.CommandGroup;
import unnamed.AccessLevel;

/**
 * PORT command group, access level 5, mapping subcommand words to handlers.
 */
public class PortCommand extends CommandGroup {

	public PortCommand() {
		this.accessLevel = new AccessLevel(5);
		this.name = "PORT";
		this.addCommand("iflist", new IpListCommand());
		this.addCommand("list", new PortListCommand());
		this.addCommand("cniscan", new CniScanCommand());
		this.addCommand("cniscan2", new CniScan2Command());
		this.addCommand("probe", new PortProbeCommand());
		this.addCommand("refresh", new PortRefreshCommand());
	}

}
