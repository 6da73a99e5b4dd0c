package com.brinono.cgate.cbus.app.temperature;

import unnamed.AccessLevel;
import unnamed.CommandGroup;

/**
 * Client-Command class to allow access to TemperatureGroup methods through the
 * CGate command protocol.  Allows the user to broadcast a temperature value to
 * a Temperature Group object.
 * <li> Temperature Groups are individual Object instances.
 *		Commands use full <i>CGate AddressPath</i>s to reference these instances.
 * <li> The user must provide suitable AccessLevel clearance to the Object or
 *		access will be denied.
 * <li> See command Help for further usage syntax, description and examples.
 *
 */
public class TemperatureCommand extends CommandGroup
{
	/**
	 * Groups the temperature subcommands under the TEMPERATURE keyword; "broadcast" is the only
	 * one, and both the group and the subcommand use AccessLevel 3.
	 */
	public TemperatureCommand()
	{
		accessChecker = new AccessLevel( 3 );
		commandPrefix = "TEMPERATURE";
		addSubcommand( "broadcast", new TemperatureBroadcastCommand() );
	}
}
