package com.brinono.cgate.config.cmd;

import unnamed.AccessLevel;
import unnamed.CommandGroup;
import unnamed.ConfigGetAllCommand;
import unnamed.ConfigGetCommand;
import unnamed.ConfigResetCommand;
import unnamed.ConfigSaveCommand;
import unnamed.ConfigSetCommand;
import unnamed.InfoCommand;
import unnamed.ReloadConfigCommand;
import unnamed.SetOptionCommand;

public class ConfigCommand extends CommandGroup
{
    {
        // Members of this group require access level 4; the subcommands below are registered under
        // that group level.
        accessLevel = new AccessLevel(4);
        
        name = "CONFIG";
        // The "ob" verbs act on a single object's config items, while get and set act on all
        // options.
        addCommand("obget", new ConfigGetCommand());
        addCommand("obset", new ConfigSetCommand());
        addCommand("obreset", new ConfigResetCommand());
        addCommand("get", new ConfigGetAllCommand());
        addCommand("set", new SetOptionCommand());
        addCommand("info", new InfoCommand());
        addCommand("save", new ConfigSaveCommand());
        addCommand("load", new ReloadConfigCommand());
    }
}
