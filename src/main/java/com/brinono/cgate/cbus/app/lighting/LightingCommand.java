/*
 * Registers the LIGHTING command group, which requires access level 3 and routes on, off, ramp,
 * terminateramp, label and unicodelabel to their handler objects, two of them taken from the
 * general application package.
 */
package com.brinono.cgate.cbus.app.lighting;

import com.brinono.cgate.cbus.app.LabelCommand;
import com.brinono.cgate.cbus.app.UnicodeLabelCommand;

import unnamed.AccessLevel;
import unnamed.CommandGroup;

public class LightingCommand
  extends CommandGroup
{
  public LightingCommand()
  {
    this.accessChecker = new AccessLevel(3);
    this.commandPrefix = "LIGHTING";
    addSubcommand("on", new LightingOnCommand());
    addSubcommand("off", new LightingOffCommand());
    addSubcommand("ramp", new LightingRampCommand());
    addSubcommand("terminateramp", new LightingTerminateRampCommand());
    addSubcommand("label", new LabelCommand());
    addSubcommand("unicodelabel", new UnicodeLabelCommand());
  }
}
