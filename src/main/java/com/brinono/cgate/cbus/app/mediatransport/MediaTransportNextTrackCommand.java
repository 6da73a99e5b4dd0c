/*
 * Takes an application reference, a media link group and a direction, then passes them with a
 * result info from the response to nextTrack on every resolved CBusMediaTransportApplication.
 * Parsing completes before any call, so an argument that throws ArgException stops the command
 * with no application touched. Replies are set per object, so several resolved objects may each
 * add an outcome.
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

class MediaTransportNextTrackCommand extends Command {
    public MediaTransportNextTrackCommand() {
        this.accessChecker = new AccessLevel(3);
        this.name = "Requests the output unit change to the next or previous Track in the Active Selection";
    }

    @Override
    protected final boolean execute(AccessContext ac, StringTokenizer st, Response response) {
        try {
            String arg_app = nextArgument(st);
            EntityList apps = resolveObjects(arg_app, response, "<application>", ac);
            int argMediaLinkGroup = requireIntegerInRange(nextArgument(st), response, "<media-link-group>", 0, 255);
            int direction = requireIntegerInRange(nextArgument(st), response, "<operation>", 0, 255);
            checkNoExtraTokens(st, response);
            // Iterates the events of the resolved list; if it is empty, no call is made and no
            // reply is set here.
            Enumeration elements = apps.events.elements();
            while (elements.hasMoreElements()) {
                ManagedObject obj = (ManagedObject) elements.nextElement();
                if (obj instanceof CBusMediaTransportApplication) {
                    CBusMediaTransportApplication mra = (CBusMediaTransportApplication) obj;
                    try {
                        // createResultInfo is called anew for each object in the loop.
                        mra.nextTrack(argMediaLinkGroup, direction, response.createResultInfo());
                        // sendOk runs only when nextTrack returns without throwing.
                        sendOk(response);
                    } catch (MethodParameterException e) {
                        response.setPendingReply(405, arg_app + " (" + e.getMessage() + ")");
                    } catch (MethodException e) {
                        response.setPendingReply(408, arg_app + " (" + e.getMessage() + ")");
                    } catch (NumberFormatException e) {
                        response.setPendingReply(405, arg_app + " (" + e.getMessage() + ")");
                    }
                } else {
                    response.setPendingReply(402, arg_app);
                }
            }
            // Every path returns false; outcomes reach the caller through the response.
            return false;
        } catch (ArgException e) {
            return false;
        }
    }
}
