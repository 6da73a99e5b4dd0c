package com.brinono.cgate.cbus.test_spam;

import unnamed.AccessLevel;
import unnamed.CommandGroup;
import unnamed.ErrorReportCommand;
import unnamed.LightingSpamCommand;
import unnamed.SpamListCommand;
import unnamed.SpamStopCommand;

/**
 * The TEST_SPAM command group: starts, lists and stops sessions that send random test
 * traffic onto a network.
 */
public class TestSpamCommand extends CommandGroup
{
    {
        // This block is an instance initialiser, which runs after the CommandGroup constructor.
        // These values therefore replace any defaults that constructor set.
        accessChecker = new AccessLevel(5);
        commandPrefix = "TEST_SPAM";
        // Each name is registered under the TEST_SPAM prefix and sits behind the group's access
        // checker.
        addSubcommand("lighting", new LightingSpamCommand());
        addSubcommand("ereport", new ErrorReportCommand());
        addSubcommand("list", new SpamListCommand());
        addSubcommand("stop", new SpamStopCommand());
    }
}
