/*
 * Reads an application reference, a media link group and a speed, then calls rewind on each
 * resolved CBusMediaTransportApplication. The speed is read with the label "<operation>" and
 * checked by checkReservedInteger against a fixed list instead of a range. If parsing throws
 * ArgException, nothing is sent to any application; otherwise each object yields either OK or its
 * own error reply.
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

class MediaTransportRewindCommand extends Command {
    public MediaTransportRewindCommand() {
        this.accessChecker = new AccessLevel(3);
        this.name = "The output unit in Media Link Group is to play the current track but in reverse";
    }

    @Override
    protected final boolean execute(AccessContext ac, StringTokenizer st, Response response) {
        try {
            String arg_app = nextArgument(st);
            EntityList apps = resolveObjects(arg_app, response, "<application>", ac);
            int argMediaLinkGroup = requireIntegerInRange(nextArgument(st), response, "<media-link-group>", 0, 255);
            // The list holds the even values 0 to 12, so an input such as 3 or 14 is outside it;
            // what happens then depends on checkReservedInteger and its true flag.
            int speed = checkReservedInteger(nextArgument(st), response, "<operation>", new Integer[]{0, 2, 4, 6, 8, 10, 12}, true);
            checkNoExtraTokens(st, response);
            Enumeration elements = apps.events.elements();
            while (elements.hasMoreElements()) {
                ManagedObject obj = (ManagedObject) elements.nextElement();
                if (obj instanceof CBusMediaTransportApplication) {
                    CBusMediaTransportApplication mta = (CBusMediaTransportApplication) obj;
                    try {
                        mta.rewind(argMediaLinkGroup, speed, response.createResultInfo());
                        sendOk(response);
                    } catch (MethodParameterException e) {
                        response.setPendingReply(405, arg_app + " (" + e.getMessage() + ")");
                    } catch (MethodException e) {
                        response.setPendingReply(408, arg_app + " (" + e.getMessage() + ")");
                    } catch (NumberFormatException e) {
                        // A NumberFormatException is reported as 405, the same code as a parameter
                        // fault.
                        response.setPendingReply(405, arg_app + " (" + e.getMessage() + ")");
                    }
                } else {
                    // 402 marks a resolved object that is not a media transport application.
                    response.setPendingReply(402, arg_app);
                }
            }
            return false;
        } catch (ArgException e) {
            return false;
        }
    }
}
