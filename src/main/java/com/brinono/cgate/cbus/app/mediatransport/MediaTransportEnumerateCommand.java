/*
 * Handles the enumerate subcommand. It parses a destination, a media group, a type of 0 to 2 and a
 * start index of 0 to 255, then calls enumerate on each resolved media transport application.
 * Parse failures end the command before any application is called. Failures for one application
 * become pending replies whose codes depend on the exception type.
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

class MediaTransportEnumerateCommand extends Command {

    public MediaTransportEnumerateCommand() {
        super();

        accessChecker = new AccessLevel(3);
        name = "The unit issuing this command is requesting a dump of the names of the first 16 categories / selections / tracks in <Media Link Group>";

    }

    @Override
    protected final boolean execute(AccessContext p_context,
                                    StringTokenizer p_args,
                                    Response p_response) {

        String t_destination;
        int argTransportGroup;
        int argType;
        int argStart;

        EntityList applications;

        try {

            t_destination = nextArgument(p_args);
            // The destination is resolved before the numeric arguments are checked.
            applications = resolveObjects(t_destination, p_response, "<application>", p_context);

            argTransportGroup = requireIntegerInRange(nextArgument(p_args), p_response,
                    "<media-link-group>", 0, 255);
            // Only the types 0, 1 and 2 are accepted.
            argType = requireIntegerInRange(nextArgument(p_args), p_response, "<type>", 0, 2);
            // The start index may be any byte value, 0 through 255.
            argStart = requireIntegerInRange(nextArgument(p_args), p_response, "<start>", 0, 255);

            // Tokens left over after the start index make the parse fail.
            checkNoExtraTokens(p_args, p_response);

        } catch (ArgException e) {
            // A parse failure returns false with no application touched.
            return false;
        }

        // Now operate on the objects
        Enumeration re = applications.events.elements();
        while (re.hasMoreElements()) {

            ManagedObject mir = (ManagedObject) re.nextElement();
            // Objects of any other type get a 402 reply.
            if (mir instanceof CBusMediaTransportApplication) {
                CBusMediaTransportApplication t_application = (CBusMediaTransportApplication) mir;

                try {
                    // A new result info is created for each application, so the results are not
                    // shared between calls.
                    t_application.enumerate(argTransportGroup, argType, argStart, p_response.createResultInfo());
                    sendOk(p_response);
                } catch (MethodParameterException e) {
                    // MethodParameterException and NumberFormatException give 405, and other
                    // MethodException errors give 408.
                    p_response.setPendingReply(405, t_destination + " (" + e.getMessage() + ")");
                } catch (MethodException e) {
                    p_response.setPendingReply(408, t_destination + " (" + e.getMessage() + ")");
                } catch (NumberFormatException e) {
                    p_response.setPendingReply(405, t_destination + " (" + e.getMessage() + ")");
                }
            } else {
                p_response.setPendingReply(402, t_destination);
            }
        }


        // All paths return false, the same as after a parse failure.
        return false;
    }

}
