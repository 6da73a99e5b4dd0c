package com.brinono.cgate.cbus.app.security;

import unnamed.AccessLevel;
import unnamed.CommandGroup;

/**
 * This class provides the SECURITY application-specific commands for C-Bus.
 */
public class SecurityCommand extends CommandGroup {
  public SecurityCommand() {
    accessChecker = new AccessLevel(3);
    commandPrefix = "SECURITY";
    // Subcommand keywords are lower case; dispatch ignores case. The arm command answers to the
    // help text's ARM_SYSTEM and to the shorter "arm".
    addSubcommand("status_request", new SecurityStatusRequestCommand());
    // Every subcommand also sets access level 3 on itself.
    addSubcommand("arm", new SecurityArmSystemCommand());
    addSubcommand("arm_system", new SecurityArmSystemCommand());
    addSubcommand("tamper", new SecurityTamperCommand());
    addSubcommand("raise_alarm", new SecurityRaiseAlarmCommand());
    addSubcommand("emulate_keypad", new SecurityEmulateKeypadCommand());
    addSubcommand("display_message", new SecurityDisplayMessageCommand());
    addSubcommand("request_zone_name", new SecurityRequestZoneNameCommand());
  }
}
