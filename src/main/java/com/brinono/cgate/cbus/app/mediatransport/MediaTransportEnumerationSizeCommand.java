/*
 * Handles the enumeration_size subcommand. It parses a destination, a media group, a type, a start
 * index and an entry count, then calls enumerationSize on each resolved media transport
 * application. Any bad argument ends the command before the loop. Within the loop, each
 * application yields either an OK or a pending reply coded by the failure.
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

class MediaTransportEnumerationSizeCommand extends Command {

    public MediaTransportEnumerationSizeCommand() {
        super();

        accessChecker = new AccessLevel(3);

        name = "The unit issuing this command is describing the number of entries that it is about to send as part of a previous enumeration on <Media Link Group>";

    }

    @Override
    protected final boolean execute(AccessContext p_context,
                                    StringTokenizer p_args,
                                    Response p_response) {

        String argDestination;
        int argTransportGroup;
        int argType;
        int argStart;
        int argCount;

        EntityList applications;


        try {

            argDestination = nextArgument(p_args);
            applications = resolveObjects(argDestination, p_response, "<application>", p_context);

            // The group must fit in one byte, 0 through 255.
            argTransportGroup = requireIntegerInRange(nextArgument(p_args), p_response, "<media-link-group>", 0, 255);
            // The type range 0 to 2 matches the one the enumerate handler checks.
            argType = requireIntegerInRange(nextArgument(p_args), p_response, "<type>", 0, 2);
            argStart = requireIntegerInRange(nextArgument(p_args), p_response, "<start>", 0, 255);
            // The count is capped at 15, so a report such as start 16 with size 15 is accepted
            // while size 16 is rejected.
            argCount = requireIntegerInRange(nextArgument(p_args), p_response, "<size>", 0, 15);

            // Extra tokens after the count end the parse.
            checkNoExtraTokens(p_args, p_response);

        } catch (ArgException e) {
            // An ArgException from any step returns false before any application call.
            return false;
        }

        // Now operate on the objects
        Enumeration re = applications.events.elements();
        while (re.hasMoreElements()) {

            ManagedObject mir = (ManagedObject) re.nextElement();
            // Each resolved object is checked for type; other objects get a 402 reply and the loop
            // continues.
            if (mir instanceof CBusMediaTransportApplication) {
                CBusMediaTransportApplication t_application = (CBusMediaTransportApplication) mir;

                try {
                    // All four parsed values are passed in parse order, with a result info created
                    // for this call.
                    t_application.enumerationSize(argTransportGroup, argType, argStart, argCount, p_response.createResultInfo());
                    sendOk(p_response);
                } catch (MethodParameterException e) {
                    // Parameter and number format errors map to 405, and other method errors map
                    // to 408, each with the destination and message.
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


        // The return value is false whether parsing failed or the loop ran.
        return false;
    }

}
