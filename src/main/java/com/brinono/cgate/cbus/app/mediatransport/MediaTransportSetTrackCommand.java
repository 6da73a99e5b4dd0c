/*
 * Reads an application reference, a media link group and a track number, then calls setTrack on
 * each resolved CBusMediaTransportApplication. The track bound runs to Integer.MAX_VALUE, so its
 * upper limit is the int type itself, unlike the tighter bounds on category and selection. An
 * ArgException during parsing skips the loop, and within the loop each object gets its own reply.
 */
package com.brinono.cgate.cbus.app.mediatransport;

import com.brinono.cgate.cmd.Command;
import com.brinono.cgate.cmd.Command.ArgException;
import com.brinono.cgate.cmd.Response;
import com.brinono.cgate.sys.AccessContext;
import com.brinono.cgate.sys.expose.MethodException;
import com.brinono.cgate.sys.expose.MethodParameterException;

import java.util.Enumeration;
import java.util.StringTokenizer;

import unnamed.AccessLevel;
import unnamed.EntityList;
import unnamed.ManagedObject;

class MediaTransportSetTrackCommand extends Command {
    public MediaTransportSetTrackCommand() {
        this.accessChecker = new AccessLevel(3);
        this.name = "The output unit on the Media Link Group is to select a numbered Track in the currently active Category and Selection";
    }

    @Override
    protected final boolean execute(AccessContext ac, StringTokenizer st, Response response) {
        try {
            String arg_app = nextArgument(st);
            EntityList apps = resolveObjects(arg_app, response, "<application>", ac);
            int argMediaLinkGroup = requireIntegerInRange(nextArgument(st), response, "<media-link-group>", 0, 255);
            // 0 to Integer.MAX_VALUE is the widest non-negative span an int allows.
            int argTrack = requireIntegerInRange(nextArgument(st), response, "<track>", 0, Integer.MAX_VALUE);
            checkNoExtraTokens(st, response);
            Enumeration elements = apps.events.elements();
            while (elements.hasMoreElements()) {
                ManagedObject obj = (ManagedObject) elements.nextElement();
                if (obj instanceof CBusMediaTransportApplication) {
                    CBusMediaTransportApplication mta = (CBusMediaTransportApplication) obj;
                    try {
                        // The track is passed along with a result info created for this call.
                        mta.setTrack(argMediaLinkGroup, argTrack, response.createResultInfo());
                        sendOk(response);
                    } catch (MethodParameterException e) {
                        response.setPendingReply(405, arg_app + " (" + e.getMessage() + ")");
                    } catch (MethodException e) {
                        // Other MethodException cases give 408, while parameter faults and number
                        // parse failures give 405.
                        response.setPendingReply(408, arg_app + " (" + e.getMessage() + ")");
                    } catch (NumberFormatException e) {
                        response.setPendingReply(405, arg_app + " (" + e.getMessage() + ")");
                    }
                } else {
                    response.setPendingReply(402, arg_app);
                }
            }
            return false;
        } catch (ArgException e) {
            // An ArgException ends the command with false and sets no reply here.
            return false;
        }
    }
}
