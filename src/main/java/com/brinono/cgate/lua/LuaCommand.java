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
        // Running scripts needs access level 5, the same as the FILE group.
        accessLevel = new AccessLevel(5);
        name = "LUA";
        addCommand("run", new RunLuaCommand());
    }
}
