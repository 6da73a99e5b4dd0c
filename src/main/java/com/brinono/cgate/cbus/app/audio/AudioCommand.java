package com.brinono.cgate.cbus.app.audio;

import unnamed.CommandGroup;
import unnamed.AccessLevel;

/**
 * Top-level AUDIO command. It maps each subcommand keyword to its handler, and every entry
 * requires access level 3.
 */
public class AudioCommand extends CommandGroup {

  public AudioCommand() {
    this.accessLevel = new AccessLevel(3);
    // The keyword is set on the superclass field because CommandGroup dispatches on it.
    super.keyword = "AUDIO";
    // Subcommand names are the literal words clients type; renaming one breaks existing scripts.
    this.addSubCommand("on", new AudioOnCommand());
    this.addSubCommand("off", new AudioOffCommand());
    this.addSubCommand("ramp", new AudioRampCommand());
    this.addSubCommand("terminateramp", new AudioTerminateRampCommand());
    this.addSubCommand("next_feed", new AudioNextFeedCommand());
    this.addSubCommand("previous_feed", new AudioPreviousFeedCommand());
    this.addSubCommand("mute", new AudioMuteCommand());
    this.addSubCommand("dynamic_1", new AudioDynamic1Command());
    this.addSubCommand("dynamic_2", new AudioDynamic2Command());
    this.addSubCommand("next_language", new AudioNextLanguageCommand());
    this.addSubCommand("high_priority", new AudioHighPriorityCommand());
    this.addSubCommand("zone_descriptor_request", new AudioZoneDescriptorRequestCommand());
    this.addSubCommand("zone_feed_label_request", new AudioZoneFeedLabelRequestCommand());
    this.addSubCommand("output_device_status_request", new AudioOutputDeviceStatusRequestCommand());
    this.addSubCommand("output_common_control", new AudioOutputCommonControlCommand());
    this.addSubCommand("output_error_code", new AudioOutputErrorCodeCommand());
    this.addSubCommand("request_current_feed", new AudioRequestCurrentFeedCommand());
    this.addSubCommand("current_feed", new AudioCurrentFeedCommand());
    this.addSubCommand("set_feed", new AudioSetFeedCommand());
  }
}
