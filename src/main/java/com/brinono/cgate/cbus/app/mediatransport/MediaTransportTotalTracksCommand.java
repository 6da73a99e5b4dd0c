/*
 * Reads an application address, a media link group and a track count, then calls sendTotalTracks
 * with the group and count on every resolved CBusMediaTransportApplication, adding an ok after
 * each. The count is the only argument here not capped at 255. All arguments are checked before
 * any send. execute returns false on every path.
 */
package com.brinono.cgate.cbus.app.mediatransport;

import com.brinono.cgate.cmd.Command;
import com.brinono.cgate.cmd.Response;
import com.brinono.cgate.sys.AccessContext;
import com.brinono.cgate.sys.expose.MethodException;
import com.brinono.cgate.sys.expose.MethodParameterException;

import java.util.Enumeration;
import java.util.StringTokenizer;

import unnamed.ManagedObject;
import unnamed.AccessLevel;
import unnamed.EntityList;

class MediaTransportTotalTracksCommand extends Command {

    public MediaTransportTotalTracksCommand() {
        super();
        this.accessChecker = new AccessLevel(3);
        this.name = "The output unit on the Media Link Group is describing how many tracks are available in the current Category and Selection";
    }

    @Override
    protected final boolean execute(AccessContext context, StringTokenizer tokenizer, Response response) {
        int group;
        int tracks;
        EntityList entities;
        String address;
        try {
            address = this.nextArgument(tokenizer);
            entities = this.resolveObjects(address, response, "<application>", context);
            group = this.requireIntegerInRange(this.nextArgument(tokenizer), response, "<media-link-group>", 0, 255);
            // With Integer.MAX_VALUE as the upper bound, only the lower bound has effect: 0 and
            // 100000 pass, and -1 is rejected. A count that sendTotalTracks refuses with
            // MethodParameterException is reported below as 405, with the exception message after
            // the address.
            tracks = this.requireIntegerInRange(this.nextArgument(tokenizer), response, "<tracks>", 0, Integer.MAX_VALUE);
            this.checkNoExtraTokens(tokenizer, response);
        } catch (Command.ArgException e) {
            return false;
        }

        EntityList targets = entities;
        Enumeration elements = entities.events.elements();

        while(elements.hasMoreElements()) {
            ManagedObject object;
            if ((object = (ManagedObject)elements.nextElement()) instanceof CBusMediaTransportApplication) {
                CBusMediaTransportApplication application = (CBusMediaTransportApplication)object;

                try {
                    application.sendTotalTracks(group, tracks, response.createResultInfo());
                    this.sendOk(response);
                } catch (MethodParameterException e) {
                    response.setPendingReply(405, address + " (" + e.getMessage() + ")");
                } catch (MethodException e) {
                    // Other MethodException failures are reported as 408, again naming the address
                    // rather than the object.
                    response.setPendingReply(408, address + " (" + e.getMessage() + ")");
                } catch (NumberFormatException e) {
                    response.setPendingReply(405, address + " (" + e.getMessage() + ")");
                }
            } else {
                response.setPendingReply(402, address);
            }
        }

        return false;
    }
}
