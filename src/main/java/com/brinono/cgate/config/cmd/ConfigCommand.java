/*
 * Sets up the CONFIG command group. An instance initializer sets an access level of 4 and the
 * command prefix, then binds eight subcommand words to handler objects.
 */
package com.brinono.cgate.config.cmd;

import unnamed.AccessLevel;
import unnamed.CommandGroup;
import unnamed.GetConfigCommand;
import unnamed.ConfigGetCommand;
import unnamed.ConfigResetCommand;
import unnamed.ConfigSaveCommand;
import unnamed.ConfigSetCommand;
import unnamed.ConfigInfoCommand;
import unnamed.ReloadConfigCommand;
import unnamed.SetOptionCommand;

public class ConfigCommand extends CommandGroup
{
    {
        accessChecker = new AccessLevel(4);
        
        commandPrefix = "CONFIG";
        // Each word gets its own new handler instance. The "ob" words and the plain words such as
        // get and set are separate entries backed by different classes.
        addSubcommand("obget", new ConfigGetCommand());
        addSubcommand("obset", new ConfigSetCommand());
        addSubcommand("obreset", new ConfigResetCommand());
        addSubcommand("get", new GetConfigCommand());
        addSubcommand("set", new SetOptionCommand());
        addSubcommand("info", new ConfigInfoCommand());
        addSubcommand("save", new ConfigSaveCommand());
        addSubcommand("load", new ReloadConfigCommand());
    }
}
