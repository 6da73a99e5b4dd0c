package com.brinono.cgate.access;

import unnamed.AccessLevel;
import unnamed.AccessAddCommand;
import unnamed.CommandGroup;
import unnamed.AccessDeleteCommand;
import unnamed.ListAccessCommand;
import unnamed.LoadAccessCommand;
import unnamed.SaveAccessCommand;

/**
 * This class implements the access control command group
 * with the list, delete, add, load and save sub-commands.
 */
public class AccessCommand
   extends CommandGroup
{
   /**
    * constructs this class.  Does nothing except
    * initialise itself and add the sub-commands.
    */
   public AccessCommand()
   {
      // The group prefix is the word a caller types to reach these sub-commands; each addSubcommand key
      // is the second word.
      commandPrefix = "ACCESS";
      // Access level 4 is required to reach any of the sub-commands below.
      accessChecker = new AccessLevel(4);
      addSubcommand("list", new ListAccessCommand());
      addSubcommand("delete", new AccessDeleteCommand());
      addSubcommand("add", new AccessAddCommand());
      addSubcommand("load", new LoadAccessCommand());
      addSubcommand("save", new SaveAccessCommand());
   }
}
