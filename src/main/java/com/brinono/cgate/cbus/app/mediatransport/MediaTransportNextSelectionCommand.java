/*
 * Reads an application reference, a media link group and a direction from the tokens, then calls
 * nextSelection on each resolved CBusMediaTransportApplication. All arguments are read before the
 * loop, so an ArgException from any of them skips every application call. Each object is handled
 * on its own: a failure sets a pending reply for that object and the loop moves on.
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

class MediaTransportNextSelectionCommand extends Command {
    public MediaTransportNextSelectionCommand() {
        this.accessChecker = new AccessLevel(3);
        this.name = "Requests the output unit on a Media Link Group change to the next or previous Selection in the Active Category";
    }

    @Override
    protected final boolean execute(AccessContext ac, StringTokenizer st, Response response) {
        try {
            String arg_app = nextArgument(st);
            EntityList apps = resolveObjects(arg_app, response, "<application>", ac);
            int argMediaLinkGroup = requireIntegerInRange(nextArgument(st), response, "<media-link-group>", 0, 255);
            // The direction is given the same 0 to 255 bounds as the group, and messages about it
            // carry the label "<operation>".
            int direction = requireIntegerInRange(nextArgument(st), response, "<operation>", 0, 255);
            checkNoExtraTokens(st, response);
            Enumeration elements = apps.events.elements();
            while (elements.hasMoreElements()) {
                ManagedObject obj = (ManagedObject) elements.nextElement();
                if (obj instanceof CBusMediaTransportApplication) {
                    CBusMediaTransportApplication mra = (CBusMediaTransportApplication) obj;
                    try {
                        mra.nextSelection(argMediaLinkGroup, direction, response.createResultInfo());
                        sendOk(response);
                    } catch (MethodParameterException e) {
                        // Parameter faults and number parse failures both give 405, while other
                        // MethodException cases give 408; reference x with message bad yields the
                        // text "x (bad)".
                        response.setPendingReply(405, arg_app + " (" + e.getMessage() + ")");
                    } catch (MethodException e) {
                        response.setPendingReply(408, arg_app + " (" + e.getMessage() + ")");
                    } catch (NumberFormatException e) {
                        response.setPendingReply(405, arg_app + " (" + e.getMessage() + ")");
                    }
                } else {
                    // An object that is not a media transport application gets 402, with the
                    // reference as its text.
                    response.setPendingReply(402, arg_app);
                }
            }
            return false;
        } catch (ArgException e) {
            return false;
        }
    }
}
