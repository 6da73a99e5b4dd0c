package com.brinono.cgate.access;

import unnamed.AccessLevel;
import unnamed.AddAccessCommand;
import unnamed.CommandGroup;
import unnamed.DeleteAccessCommand;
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
      // The group name is the word a caller types to reach these sub-commands; each addCommand key
      // is the second word.
      name = "ACCESS";
      // Access level 4 is required to reach any of the sub-commands below.
      accessChecker = new AccessLevel(4);
      addCommand("list", new ListAccessCommand());
      addCommand("delete", new DeleteAccessCommand());
      addCommand("add", new AddAccessCommand());
      addCommand("load", new LoadAccessCommand());
      addCommand("save", new SaveAccessCommand());
   }
}
