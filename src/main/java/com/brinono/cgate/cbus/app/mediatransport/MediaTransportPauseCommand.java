/*
 * Reads an application reference, a media link group and an operation value, then calls pause on
 * each resolved CBusMediaTransportApplication to suspend or resume playback. The group goes
 * through a range check, whereas the operation goes through checkReservedInteger with a fixed list
 * of values. Any ArgException during parsing ends the command before the loop, and errors inside
 * the loop affect only the reply for that object.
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

class MediaTransportPauseCommand extends Command {
    public MediaTransportPauseCommand() {
        this.accessChecker = new AccessLevel(3);
        this.name = "The output unit on the Media Link Group is to suspend or resume media playback";
    }

    @Override
    protected final boolean execute(AccessContext ac, StringTokenizer st, Response response) {
        try {
            String arg_app = nextArgument(st);
            EntityList apps = resolveObjects(arg_app, response, "<application>", ac);
            int argMediaLinkGroup = requireIntegerInRange(nextArgument(st), response, "<media-link-group>", 0, 255);
            // The operation is checked against the list {0, 255} with the flag true, rather than
            // against a plain range like the group argument above it.
            int operation = checkReservedInteger(nextArgument(st), response, "<operation>", new Integer[]{0, 255}, true);
            checkNoExtraTokens(st, response);
            Enumeration elements = apps.events.elements();
            while (elements.hasMoreElements()) {
                ManagedObject obj = (ManagedObject) elements.nextElement();
                if (obj instanceof CBusMediaTransportApplication) {
                    CBusMediaTransportApplication mta = (CBusMediaTransportApplication) obj;
                    try {
                        mta.pause(argMediaLinkGroup, operation, response.createResultInfo());
                        sendOk(response);
                    } catch (MethodParameterException e) {
                        // 405 covers parameter faults and number parse failures, and 408 covers
                        // other method failures; each reply text is the reference followed by the
                        // message in brackets.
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
            return false;
        } catch (ArgException e) {
            return false;
        }
    }
}
