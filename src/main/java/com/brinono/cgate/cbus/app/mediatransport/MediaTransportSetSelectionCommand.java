/*
 * Takes an application reference, a media link group and a selection number, then calls
 * setSelection on each resolved CBusMediaTransportApplication with a result info from the
 * response. Parsing ends before any call, so an ArgException leaves every application untouched.
 * Inside the loop, an exception from one object sets that object's reply and the loop continues.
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

class MediaTransportSetSelectionCommand extends Command {
    public MediaTransportSetSelectionCommand() {
        this.accessChecker = new AccessLevel(3);
        this.name = "The output unit on the Media Link Group is to select a numbered Selection in the currently active Category";
    }

    @Override
    protected final boolean execute(AccessContext ac, StringTokenizer st, Response response) {
        try {
            String arg_app = nextArgument(st);
            EntityList apps = resolveObjects(arg_app, response, "<application>", ac);
            int argMediaLinkGroup = requireIntegerInRange(nextArgument(st), response, "<media-link-group>", 0, 255);
            // The selection may go up to 32767, the largest signed 16-bit value, which is far
            // wider than the category or group bounds.
            int argSelection = requireIntegerInRange(nextArgument(st), response, "<selection>", 0, 32767);
            checkNoExtraTokens(st, response);
            Enumeration elements = apps.events.elements();
            while (elements.hasMoreElements()) {
                ManagedObject obj = (ManagedObject) elements.nextElement();
                if (obj instanceof CBusMediaTransportApplication) {
                    CBusMediaTransportApplication mta = (CBusMediaTransportApplication) obj;
                    try {
                        mta.setSelection(argMediaLinkGroup, argSelection, response.createResultInfo());
                        // Reached only when setSelection returns normally.
                        sendOk(response);
                    } catch (MethodParameterException e) {
                        response.setPendingReply(405, arg_app + " (" + e.getMessage() + ")");
                    } catch (MethodException e) {
                        response.setPendingReply(408, arg_app + " (" + e.getMessage() + ")");
                    } catch (NumberFormatException e) {
                        response.setPendingReply(405, arg_app + " (" + e.getMessage() + ")");
                    }
                } else {
                    // An object of another type gets 402, with the reference as its text.
                    response.setPendingReply(402, arg_app);
                }
            }
            // Every path ends in false; the reply is carried by the response.
            return false;
        } catch (ArgException e) {
            return false;
        }
    }
}
