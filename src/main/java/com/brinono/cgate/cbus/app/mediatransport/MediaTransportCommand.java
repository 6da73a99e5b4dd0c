package com.brinono.cgate.cbus.app.mediatransport;

import unnamed.CommandGroup;
import unnamed.AccessLevel;

/**
 * Groups the media transport subcommands under one name; each word maps to one handler, and a
 * handler instance is shared by every call of that word.
 */
public class MediaTransportCommand extends CommandGroup {

    public MediaTransportCommand() {
        super();

        // Level 3 is also set on each subcommand, so the group and its members use the same level.
        accessChecker = new AccessLevel(3);
        name = "MEDIATRANSPORT";

        addCommand("play", new MediaTransportPlayCommand());
        addCommand("stop", new MediaTransportStopCommand());
        addCommand("pause", new MediaTransportPauseCommand());
        addCommand("forward", new MediaTransportForwardCommand());
        addCommand("rewind", new MediaTransportRewindCommand());
        addCommand("shuffle", new MediaTransportShuffleCommand());
        addCommand("repeat", new MediaTransportRepeatCommand());
        addCommand("set_category", new MediaTransportSetCategoryCommand());
        addCommand("set_selection", new MediaTransportSetSelectionCommand());
        addCommand("set_track", new MediaTransportSetTrackCommand());
        addCommand("total_tracks", new MediaTransportTotalTracksCommand());
        addCommand("next_category", new MediaTransportNextCategoryCommand());
        addCommand("next_selection", new MediaTransportNextSelectionCommand());
        addCommand("next_track", new MediaTransportNextTrackCommand());
        // The three name commands carry text; the other entries take only numbers.
        addCommand("category_name", new MediaTransportCategoryNameCommand());
        addCommand("selection_name", new MediaTransportSelectionNameCommand());
        addCommand("track_name", new MediaTransportTrackNameCommand());
        addCommand("source_power", new MediaTransportSourcePowerCommand());
        addCommand("status_request", new MediaTransportStatusRequestCommand());
        addCommand("enumerate", new MediaTransportEnumerateCommand());
        addCommand("enumeration_size", new MediaTransportEnumerationSizeCommand());

    }

}
