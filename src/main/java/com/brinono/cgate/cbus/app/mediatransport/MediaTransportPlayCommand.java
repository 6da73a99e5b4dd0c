/*
 * Reads an application reference and a media link group, then calls play on each resolved
 * CBusMediaTransportApplication. Unlike the commands that take an operation, it reads no third
 * argument, so the extra-token check follows straight after the group. Parsing finishes before any
 * call, so an ArgException skips the loop.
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

class MediaTransportPlayCommand extends Command {
    public MediaTransportPlayCommand() {
        this.accessChecker = new AccessLevel(3);
        this.name = "The output unit on the Media Link Group is to play Tracks from the Active Selection";
    }

    @Override
    protected final boolean execute(AccessContext ac, StringTokenizer st, Response response) {
        try {
            String arg_app = nextArgument(st);
            // The reference string is kept and reused in every reply text, so errors name what the
            // user typed rather than the individual object.
            EntityList apps = resolveObjects(arg_app, response, "<application>", ac);
            int argMediaLinkGroup = requireIntegerInRange(nextArgument(st), response, "<media-link-group>", 0, 255);
            checkNoExtraTokens(st, response);
            Enumeration elements = apps.events.elements();
            while (elements.hasMoreElements()) {
                ManagedObject obj = (ManagedObject) elements.nextElement();
                if (obj instanceof CBusMediaTransportApplication) {
                    CBusMediaTransportApplication mra = (CBusMediaTransportApplication) obj;
                    try {
                        // A result info is requested per object and handed to play.
                        mra.play(argMediaLinkGroup, response.createResultInfo());
                        sendOk(response);
                    } catch (MethodParameterException e) {
                        response.setPendingReply(405, arg_app + " (" + e.getMessage() + ")");
                    } catch (MethodException e) {
                        response.setPendingReply(408, arg_app + " (" + e.getMessage() + ")");
                    } catch (NumberFormatException e) {
                        response.setPendingReply(405, arg_app + " (" + e.getMessage() + ")");
                    }
                } else {
                    // Objects that are not media transport applications get 402 and are skipped;
                    // the others in the list are still processed.
                    response.setPendingReply(402, arg_app);
                }
            }
            // false is returned on every path.
            return false;
        } catch (ArgException e) {
            return false;
        }
    }
}
