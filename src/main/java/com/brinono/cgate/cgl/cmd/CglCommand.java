/*
 * Groups the export and import subcommands under the CGL prefix, and requires access level 5
 * before either runs.
 */
package com.brinono.cgate.cgl.cmd;

import unnamed.AccessLevel;
import unnamed.CommandGroup;
import unnamed.ExportCommand;
import unnamed.ImportCommand;

public class CglCommand
  extends CommandGroup
{
  public CglCommand()
  {
    this.accessChecker = new AccessLevel(5);
    this.commandPrefix = "CGL";
    addSubcommand("export", new ExportCommand());
    addSubcommand("import", new ImportCommand());
  }
}
