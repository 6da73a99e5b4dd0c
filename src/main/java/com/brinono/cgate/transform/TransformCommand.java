package com.brinono.cgate.transform;

import unnamed.AccessLevel;
import unnamed.CommandGroup;
import unnamed.TransformFileCommand;
import unnamed.TransformProjectCommand;

/**
 * The "transform" command group. This contains transform sub-commands.
 */
public class TransformCommand extends CommandGroup
{
    /**
     * Default Constructor.
     */
    public TransformCommand()
    {
        // Access level required for the transform commands.
        accessChecker = new AccessLevel(4);
        // Both sub-commands below run under this TRANSFORM prefix and need the access level set
        // above.
        commandPrefix = "TRANSFORM";

        // Add subcommands
        addSubcommand("file", new TransformFileCommand());
        addSubcommand("project", new TransformProjectCommand());
    }
}
