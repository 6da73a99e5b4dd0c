/*
 * Groups the ACCESSCONTROL console commands, routing the close and lock subcommands to their
 * handlers under the same access level.
 */
package com.brinono.cgate.cbus.app.accesscontrol;

import unnamed.AccessLevel;
import unnamed.CommandGroup;

public class AccessControlCommand
    extends CommandGroup
{
  public AccessControlCommand()
  {
    accessChecker = new AccessLevel(3);
    commandPrefix = "ACCESSCONTROL";
    addSubcommand("close", new AccessControlCloseAccessPointCommand());
    addSubcommand("lock", new AccessControlLockAccessPointCommand());
  }
}
