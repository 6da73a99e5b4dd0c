/*
 * Groups the media transport subcommands under the MEDIATRANSPORT prefix and registers 21 handlers
 * by lowercase key. The group itself carries access level 3, the same level each shown handler
 * sets for itself.
 */
package com.brinono.cgate.cbus.app.mediatransport;

import unnamed.CommandGroup;
import unnamed.AccessLevel;

public class MediaTransportCommand extends CommandGroup {

    public MediaTransportCommand() {
        super();

        accessChecker = new AccessLevel(3);
        commandPrefix = "MEDIATRANSPORT";

        // Each handler is created once, here in the constructor, and registered under the string
        // given with it. The group holds one instance per key for every later call.
        addSubcommand("play", new MediaTransportPlayCommand());
        addSubcommand("stop", new MediaTransportStopCommand());
        addSubcommand("pause", new MediaTransportPauseCommand());
        addSubcommand("forward", new MediaTransportForwardCommand());
        addSubcommand("rewind", new MediaTransportRewindCommand());
        addSubcommand("shuffle", new MediaTransportShuffleCommand());
        addSubcommand("repeat", new MediaTransportRepeatCommand());
        addSubcommand("set_category", new MediaTransportSetCategoryCommand());
        addSubcommand("set_selection", new MediaTransportSetSelectionCommand());
        addSubcommand("set_track", new MediaTransportSetTrackCommand());
        addSubcommand("total_tracks", new MediaTransportTotalTracksCommand());
        // The three next_ keys sit beside set_category, set_selection and set_track and are
        // handled by separate classes.
        addSubcommand("next_category", new MediaTransportNextCategoryCommand());
        addSubcommand("next_selection", new MediaTransportNextSelectionCommand());
        addSubcommand("next_track", new MediaTransportNextTrackCommand());
        // The three name commands are registered as separate handlers; the category handler checks
        // an 11-byte limit on the name.
        addSubcommand("category_name", new MediaTransportCategoryNameCommand());
        addSubcommand("selection_name", new MediaTransportSelectionNameCommand());
        addSubcommand("track_name", new MediaTransportTrackNameCommand());
        addSubcommand("source_power", new MediaTransportSourcePowerCommand());
        addSubcommand("status_request", new MediaTransportStatusRequestCommand());
        // enumerate and enumeration_size use separate handlers with different argument lists.
        addSubcommand("enumerate", new MediaTransportEnumerateCommand());
        addSubcommand("enumeration_size", new MediaTransportEnumerationSizeCommand());

    }

}
