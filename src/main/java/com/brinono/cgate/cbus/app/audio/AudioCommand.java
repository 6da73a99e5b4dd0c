/*
 * Sets up the AUDIO command group, which maps nineteen subcommand names to handler objects and
 * guards the group with an access checker.
 */
package com.brinono.cgate.cbus.app.audio;

import unnamed.CommandGroup;
import unnamed.AccessLevel;

public class AudioCommand extends CommandGroup {

  public AudioCommand() {
    // The group uses the same AccessLevel(3) checker that each shown subcommand also sets in its
    // own constructor.
    this.accessChecker = new AccessLevel(3);
    // The prefix is written through super and the checker through this; both are inherited fields,
    // because AudioCommand declares neither.
    super.commandPrefix = "AUDIO";
    // One handler instance per name is built here, when the group is constructed.
    this.addSubcommand("on", new AudioOnCommand());
    this.addSubcommand("off", new AudioOffCommand());
    this.addSubcommand("ramp", new AudioRampCommand());
    this.addSubcommand("terminateramp", new AudioTerminateRampCommand());
    this.addSubcommand("next_feed", new AudioNextFeedCommand());
    this.addSubcommand("previous_feed", new AudioPreviousFeedCommand());
    this.addSubcommand("mute", new AudioMuteCommand());
    this.addSubcommand("dynamic_1", new AudioDynamic1Command());
    this.addSubcommand("dynamic_2", new AudioDynamic2Command());
    this.addSubcommand("next_language", new AudioNextLanguageCommand());
    this.addSubcommand("high_priority", new AudioHighPriorityCommand());
    this.addSubcommand("zone_descriptor_request", new AudioZoneDescriptorRequestCommand());
    this.addSubcommand("zone_feed_label_request", new AudioZoneFeedLabelRequestCommand());
    this.addSubcommand("output_device_status_request", new AudioOutputDeviceStatusRequestCommand());
    this.addSubcommand("output_common_control", new AudioOutputCommonControlCommand());
    this.addSubcommand("output_error_code", new AudioOutputErrorCodeCommand());
    this.addSubcommand("request_current_feed", new AudioRequestCurrentFeedCommand());
    this.addSubcommand("current_feed", new AudioCurrentFeedCommand());
    this.addSubcommand("set_feed", new AudioSetFeedCommand());
  }
}
