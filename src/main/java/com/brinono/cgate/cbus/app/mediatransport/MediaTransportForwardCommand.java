/*
 * Handles the forward subcommand. It parses a destination, a media group and an operation value,
 * then calls forward on each resolved media transport application. Invalid input stops the command
 * during parsing, and each application then gets its own OK or an error reply picked by the
 * exception type.
 */
package com.brinono.cgate.cbus.app.mediatransport;

import com.brinono.cgate.cmd.Command;
import com.brinono.cgate.cmd.Response;
import com.brinono.cgate.sys.AccessContext;
import com.brinono.cgate.sys.expose.MethodException;
import com.brinono.cgate.sys.expose.MethodParameterException;

import java.util.Enumeration;
import java.util.StringTokenizer;

import unnamed.EntityList;
import unnamed.AccessLevel;
import unnamed.ManagedObject;

class MediaTransportForwardCommand extends Command {

    public MediaTransportForwardCommand() {
        super();

        accessChecker = new AccessLevel(3);

        name = "The output unit in Media Link Group is to Fast forward the current track being played";

    }

    @Override
    protected final boolean execute(AccessContext p_context,
                                    StringTokenizer p_args,
                                    Response p_response) {

        String argDestination;
        int argTransportGroup;
        int argFlags;

        EntityList applications;


        try {

            argDestination = nextArgument(p_args);
            applications = resolveObjects(argDestination, p_response, "<application>", p_context);

            // The group is limited to 0 through 255.
            argTransportGroup = requireIntegerInRange(nextArgument(p_args), p_response, "<media-link-group>", 0, 255);
            // The operation is checked against the even values 0 to 12, so inputs such as 1 or 14
            // are not in the set.
            argFlags = checkReservedInteger(nextArgument(p_args), p_response, "<operation>", new Integer[]{0, 2, 4, 6, 8, 10, 12}, true);

            // Anything after the operation makes the parse fail.
            checkNoExtraTokens(p_args, p_response);

        } catch (ArgException e) {
            // Returns false without calling any application when parsing failed.
            return false;
        }

        // Now operate on the objects
        Enumeration re = applications.events.elements();
        while (re.hasMoreElements()) {

            ManagedObject mir = (ManagedObject) re.nextElement();
            // Objects that are not media transport applications are answered with 402 and skipped.
            if (mir instanceof CBusMediaTransportApplication) {
                CBusMediaTransportApplication t_transportAppObject = (CBusMediaTransportApplication) mir;

                try {
                    // The result info is created fresh for each call.
                    t_transportAppObject.forward(argTransportGroup, argFlags, p_response.createResultInfo());
                    sendOk(p_response);
                } catch (MethodParameterException e) {
                    // Parameter and number format errors share code 405, and other method errors
                    // use 408.
                    p_response.setPendingReply(405, argDestination + " (" + e.getMessage() + ")");
                } catch (MethodException e) {
                    p_response.setPendingReply(408, argDestination + " (" + e.getMessage() + ")");
                } catch (NumberFormatException e) {
                    p_response.setPendingReply(405, argDestination + " (" + e.getMessage() + ")");
                }
            } else {
                p_response.setPendingReply(402, argDestination);
            }
        }


        // Every path of this method returns false.
        return false;
    }

}
