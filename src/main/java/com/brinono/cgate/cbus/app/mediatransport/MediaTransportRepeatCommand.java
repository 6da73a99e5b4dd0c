/*
 * Reads an application reference, a media link group and an operation, then passes the group and
 * operation to repeat on each resolved CBusMediaTransportApplication. Both numbers are bounded 0
 * to 255, and this command does no mapping of operation values to repeat modes. Every argument is
 * read before the loop, so an ArgException skips every call; inside the loop, each object gets its
 * own reply.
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

class MediaTransportRepeatCommand extends Command {
    public MediaTransportRepeatCommand() {
        this.accessChecker = new AccessLevel(3);
        this.name = "Set the REPEAT modifier of the Media Link Group to OFF, REPEAT TRACKS or REPEAT CURRENT";
    }

    @Override
    protected final boolean execute(AccessContext ac, StringTokenizer st, Response response) {
        try {
            String arg_app = nextArgument(st);
            EntityList apps = resolveObjects(arg_app, response, "<application>", ac);
            int argMediaLinkGroup = requireIntegerInRange(nextArgument(st), response, "<media-link-group>", 0, 255);
            // Unlike pause and rewind, the operation here gets a plain range check rather than a
            // list of reserved values.
            int operation = requireIntegerInRange(nextArgument(st), response, "<operation>", 0, 255);
            checkNoExtraTokens(st, response);
            Enumeration elements = apps.events.elements();
            while (elements.hasMoreElements()) {
                ManagedObject obj = (ManagedObject) elements.nextElement();
                if (obj instanceof CBusMediaTransportApplication) {
                    CBusMediaTransportApplication mta = (CBusMediaTransportApplication) obj;
                    try {
                        mta.repeat(argMediaLinkGroup, operation, response.createResultInfo());
                        sendOk(response);
                    } catch (MethodParameterException e) {
                        // Parameter faults give 405 and other method failures give 408, each with
                        // the exception message after the reference.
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
            // Returns false whatever happened.
            return false;
        } catch (ArgException e) {
            return false;
        }
    }
}
