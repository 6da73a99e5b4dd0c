/*
 * Sets up the LUA command group, with access level 5 and a single subcommand, run.
 */
package com.brinono.cgate.lua;

import unnamed.AccessLevel;
import unnamed.CommandGroup;
import unnamed.RunLuaCommand;

/**
 * The LUA command group.
 * 
 */
public class LuaCommand extends CommandGroup
{
    {
        accessChecker = new AccessLevel(5);
        commandPrefix = "LUA";
        addSubcommand("run", new RunLuaCommand());
    }
}
