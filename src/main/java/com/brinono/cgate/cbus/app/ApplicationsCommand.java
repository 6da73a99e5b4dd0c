package com.brinono.cgate.cbus.app;

import unnamed.AccessLevel;
import unnamed.CommandGroup;

/**
 * This class implements the control group that contains
 * commands for getting information on the C-Bus application
 * catalog.
 */
public class ApplicationsCommand
    extends CommandGroup
{
    /**
     * constructs this class.  Does noting except
     * initialise itself and add the sub-commands.
     */
    public ApplicationsCommand()
    {
        // APPLICATIONS is the group word for the application catalog commands.
        commandPrefix = "APPLICATIONS";
        // The group asks for level 5, while its get_catalog sub-command asks for level 4.
        accessChecker = new AccessLevel(5);

        addSubcommand("get_catalog", new ApplicationsGetCatalogCommand());
    }
}
