package com.brinono.cgate.cbus.app;

import com.brinono.cgate.cbus.app.lighting.CBusLightingApplication;

/**
 * Receives learn results from a lighting application so the tag database can follow them.
 */
public interface TagDBDynamics {

    /**
     * Updates the tag database after a learn on the application's network, started by the given
     * source unit. Returns true on success.
     */
    boolean updateTagsFromLearn(CBusLightingApplication app, int source);
}
