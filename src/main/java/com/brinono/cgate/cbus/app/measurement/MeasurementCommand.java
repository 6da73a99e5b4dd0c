/*
 * Registers the MEASUREMENT command group at access level 3 with its single data subcommand.
 */
package com.brinono.cgate.cbus.app.measurement;

import unnamed.AccessLevel;
import unnamed.CommandGroup;

public class MeasurementCommand
  extends CommandGroup
{
  public MeasurementCommand()
  {
    this.accessChecker = new AccessLevel(3);
    this.commandPrefix = "MEASUREMENT";
    addSubcommand("data", new MeasurementDataCommand());
  }
}
