/*
 * Handles the next_category subcommand. It parses a destination, a media group and a value of 0 to
 * 255, then calls nextCategory on each resolved media transport application. Parsing errors end
 * the command before the loop. Each application answers separately, with OK or a pending reply
 * whose code depends on the exception caught.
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

class MediaTransportNextCategoryCommand extends Command {

    public MediaTransportNextCategoryCommand() {
        super();

        accessChecker = new AccessLevel(3);

        name = "Requests the output unit on the Media Link Group change to the next or previous Category";

    }

    @Override
    protected final boolean execute(AccessContext p_context,
                                    StringTokenizer p_args,
                                    Response p_response) {

        String argDestination;
        int argTransportGroup;
        int argIndex;

        EntityList applications;


        try {

            argDestination = nextArgument(p_args);
            applications = resolveObjects(argDestination, p_response, "<application>", p_context);

            // The group must be a single byte value, 0 through 255.
            argTransportGroup = requireIntegerInRange(nextArgument(p_args), p_response, "<media-link-group>", 0, 255);
            // The second number is parsed under the label operation and may be any byte value, 0
            // through 255.
            argIndex = requireIntegerInRange(nextArgument(p_args), p_response, "<operation>", 0, 255);

            // Extra tokens after it cause the parse to fail.
            checkNoExtraTokens(p_args, p_response);

        } catch (ArgException e) {
            // False is returned here before any application is called.
            return false;
        }

        // Now operate on the objects
        Enumeration re = applications.events.elements();
        while (re.hasMoreElements()) {

            ManagedObject mir = (ManagedObject) re.nextElement();
            // Objects other than media transport applications get a 402 reply.
            if (mir instanceof CBusMediaTransportApplication) {
                CBusMediaTransportApplication t_transportAppObject = (CBusMediaTransportApplication) mir;

                try {
                    // A new result info is created for each application call.
                    t_transportAppObject.nextCategory(argTransportGroup, argIndex, p_response.createResultInfo());
                    sendOk(p_response);
                } catch (MethodParameterException e) {
                    // Parameter errors map to 405, other method errors to 408, and number format
                    // errors to 405 as well.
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


        // This method returns false on every path.
        return false;
    }

}
