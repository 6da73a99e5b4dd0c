/*
 * Handles the category_name subcommand. It reads a destination, a media group, a name id, two
 * packet numbers and the rest of the input as the name, and it rejects names over 11 UTF-8 bytes.
 * It then calls categoryName on each resolved media transport application. Parsing stops at the
 * first bad argument, before any application is touched, and each resolved object gets its own OK
 * or pending reply.
 */
package com.brinono.cgate.cbus.app.mediatransport;

import com.brinono.cgate.cmd.Command;
import com.brinono.cgate.cmd.Response;
import com.brinono.cgate.sys.AccessContext;
import com.brinono.cgate.sys.expose.MethodException;
import com.brinono.cgate.sys.expose.MethodParameterException;

import java.io.UnsupportedEncodingException;
import java.util.Enumeration;
import java.util.StringTokenizer;

import unnamed.EntityList;
import unnamed.AccessLevel;
import unnamed.ManagedObject;

class MediaTransportCategoryNameCommand extends Command {

    public MediaTransportCategoryNameCommand() {
        super();

        accessChecker = new AccessLevel(3);

        name = "The name, in characters, of the Category currently active (or to be active) in the output device in <Media Link Group>";

    }

    @Override
    protected final boolean execute(AccessContext p_context,
                                    StringTokenizer p_args,
                                    Response p_response) {

        String argDestination;
        int argTransportGroup;
        int argNameId;
        int argFirstPacket;
        int argPacketIndex;
        String argName;

        EntityList applications;


        try {

            argDestination = nextArgument(p_args);
            applications = resolveObjects(argDestination, p_response, "<application>", p_context);

            // Groups are limited to 0 through 255, the range of one byte.
            argTransportGroup = requireIntegerInRange(nextArgument(p_args), p_response, "<media-link-group>", 0, 255);
            // The name id is checked against the set 0, 1, 2, 5, 6, 7, so 3 and 4 are not in it.
            argNameId = checkReservedInteger(nextArgument(p_args), p_response, "<which-name-identification>", new Integer[]{0, 1, 2, 5, 6, 7}, true);
            // Both packet numbers are limited to 0 through 3.
            argFirstPacket = requireIntegerInRange(nextArgument(p_args), p_response, "<total-packets>", 0, 3);
            argPacketIndex = requireIntegerInRange(nextArgument(p_args), p_response, "<packet-index>", 0, 3);
            // The name is read only after all fixed arguments, so it must come last on the line.
            argName = readRemainder(p_args);

            try {
                // Length is measured in UTF-8 bytes, not characters: 11 ASCII letters pass, while
                // six two-byte characters make 12 bytes and are rejected.
                byte[] tmpName = argName.getBytes("UTF-8");

                if (tmpName.length > 11) {
                    sendError(p_response, "Text too long. A maximum of 11 bytes is supported.");
                    return false;
                }
            } catch (UnsupportedEncodingException e1) {
                // This fails the command rather than skipping the check, so the length limit is
                // never bypassed.
                sendError(p_response, "Unable to determine UTF-8 encoding to check text length.");
                return false;
            }


            // The extra-token check runs after the length check, so an over-long name is reported
            // first.
            checkNoExtraTokens(p_args, p_response);

        } catch (ArgException e) {
            // Any ArgException from the parsing steps ends the command with false before the loop
            // runs.
            return false;
        }

        // Now operate on the objects
        Enumeration re = applications.events.elements();
        while (re.hasMoreElements()) {

            ManagedObject mir = (ManagedObject) re.nextElement();
            // Objects that are not media transport applications get a 402 reply instead of a call.
            if (mir instanceof CBusMediaTransportApplication) {
                CBusMediaTransportApplication t_transportAppObject = (CBusMediaTransportApplication) mir;

                try {
                    t_transportAppObject.categoryName(argTransportGroup, argNameId, argFirstPacket, argPacketIndex, argName, p_response.createResultInfo());
                    // sendOk runs once for each application whose call returned normally.
                    sendOk(p_response);
                } catch (MethodParameterException e) {
                    // Parameter errors and number format errors both map to 405, and other method
                    // errors map to 408. Each reply is tagged with the destination and the
                    // message.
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


        // Every path through this method returns false.
        return false;
    }

}
