package com.brinono.cgate.calculator;

import unnamed.AccessLevel;
import unnamed.CalculatorTestCommand;
import unnamed.CommandGroup;

/**
 * This class implements the control group that contains
 * the calculator commands.
 */
public class CalculatorCommand extends CommandGroup {
    /**
     * constructs this class.  Does noting except
     * initialise itself and add the sub-commands.
     */
    public CalculatorCommand() {
        // CALCULATOR is the group word; the test sub-command is reached as "CALCULATOR test".
        commandPrefix = "CALCULATOR";
        // Access level 4 applies to the whole group.
        accessChecker = new AccessLevel(4);

        addSubcommand("test", new CalculatorTestCommand());
    }
}
