/*
 * Handles the refresh sub-command: parses an application name and an info-type, then asks each
 * short message application among the resolved objects to transmit a refresh for that service
 * class. Argument errors end the command before any application is called, and failures in one
 * application become pending replies, so the remaining applications are still processed.
 */
package com.brinono.cgate.cbus.app.shortmessage;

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

/**
 * Command sub-handler for the <code>ShortMessage</code> <code>refresh</code> sub-command.
 */
class ShortMessageRefreshCommand extends Command {

    public ShortMessageRefreshCommand() {
        super();

        accessChecker = new AccessLevel(3);
        name = "Transmit the information message on the given service class as soon as possible";
    }

    @Override
    protected final boolean execute(AccessContext context, StringTokenizer args, Response response) {
        String application;
        EntityList applications;
        int infoType;

        try {
            // application name
            application = nextArgument(args);

            // application object
            applications = resolveObjects(application, response, "<application>", context);

            // info type
            infoType = requireIntegerInRange(nextArgument(args), response, "<info-type>", 0, 63);

            // Reached only once the info-type has passed its 0..63 check, a range that matches the
            // six bits refreshShortMessage keeps with its 0x3f mask.
            checkNoExtraTokens(args, response);
        } catch (Command.ArgException e) {
            return false;
        }

        /*
         * Process approved applications.
         */

        Enumeration items;

        // One name can resolve to several objects, and each one is handled in turn.
        items = applications.events.elements();
        while (items.hasMoreElements()) {
            ManagedObject app;
            // Objects that are not short message applications get reply 402 naming the argument,
            // and the loop continues.
            if ((app = (ManagedObject) items.nextElement()) instanceof CBusShortMessageApplication) {
                CBusShortMessageApplication shortMessageApp;
                shortMessageApp = (CBusShortMessageApplication) app;

                try {
                    // createResultInfo supplies the source unit for the command, and sendOk is
                    // reached only if the refresh ran without an exception.
                    shortMessageApp.refreshShortMessage(infoType, response.createResultInfo());
                    sendOk(response);
                } catch (MethodParameterException e) {
                    response.setPendingReply(405, application + " (" + e.getMessage() + ")");
                } catch (MethodException e) {
                    response.setPendingReply(408, application + " (" + e.getMessage() + ")");
                } catch (NumberFormatException e) {
                    response.setPendingReply(405, application + " (" + e.getMessage() + ")");
                }
            } else {
                response.setPendingReply(402, application);
            }
        }

        // false is returned on every path, including success.
        return false;
    }
}
