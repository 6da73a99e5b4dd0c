/*
 * Builds the AIRCON command group. The group requires access level 3 and maps each lower-case
 * subcommand keyword to one handler instance, so the word after AIRCON picks the handler that
 * parses the rest of the line.
 */
package com.brinono.cgate.cbus.app.aircon;

import unnamed.AccessLevel;
import unnamed.CommandGroup;

public class AirconCommand extends CommandGroup {
  public AirconCommand() {
    // The refresh handler and the three humidity limit handlers also set level 3 on themselves.
    accessChecker = new AccessLevel(3);
    commandPrefix = "AIRCON";

       // Populate the AIRCON command tree
    addSubcommand("refresh", new AirconRefreshCommand());
    addSubcommand("set_ward_on", new AirconSetWardOnCommand());
    addSubcommand("set_ward_off", new AirconSetWardOffCommand());
    addSubcommand("set_zone_hvac_mode", new AirconSetZoneHvacModeCommand());
    addSubcommand("set_zone_humidity_mode", new AirconSetZoneHumidityModeCommand());
    addSubcommand("set_hvac_setback_limit", new AirconSetHvacSetbackLimitCommand());
    addSubcommand("set_hvac_upper_guard_limit", new AirconSetHvacUpperGuardLimitCommand());
    addSubcommand("set_hvac_lower_guard_limit", new AirconSetHvacLowerGuardLimitCommand());
    addSubcommand("set_humidity_setback_limit", new AirconSetHumiditySetbackLimitCommand());
    addSubcommand("set_humidity_upper_guard_limit", new AirconSetHumidityUpperGuardLimitCommand());
    addSubcommand("set_humidity_lower_guard_limit", new AirconSetHumidityLowerGuardLimitCommand());
  }
}
