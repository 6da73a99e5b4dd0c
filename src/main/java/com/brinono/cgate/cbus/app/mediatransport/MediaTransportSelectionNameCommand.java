/*
 * Reads an application reference, a media link group, a name identification, a packet total, a
 * packet index and then the rest of the line as text, and sends these to setSelectionName on each
 * resolved CBusMediaTransportApplication. The text is measured in UTF-8 bytes and refused above 11
 * before any application is called. Any ArgException during parsing ends the command, while
 * failures inside the loop set a reply for that object only.
 */
package com.brinono.cgate.cbus.app.mediatransport;

import com.brinono.cgate.cmd.Command;
import com.brinono.cgate.cmd.Command.ArgException;
import com.brinono.cgate.cmd.Response;
import com.brinono.cgate.sys.AccessContext;
import com.brinono.cgate.sys.expose.MethodException;
import com.brinono.cgate.sys.expose.MethodParameterException;

import java.io.UnsupportedEncodingException;
import java.util.Enumeration;
import java.util.StringTokenizer;

import unnamed.AccessLevel;
import unnamed.EntityList;
import unnamed.ManagedObject;

class MediaTransportSelectionNameCommand extends Command {
    public MediaTransportSelectionNameCommand() {
        this.accessChecker = new AccessLevel(3);
        this.name = "The name, in characters, of the Selection currently active (or to be active) in the output device in <Media Link Group>";
    }

    @Override
    protected final boolean execute(AccessContext ac, StringTokenizer st, Response response) {
        try {
            String arg_app = nextArgument(st);
            EntityList apps = resolveObjects(arg_app, response, "<application>", ac);
            int argMediaLinkGroup = requireIntegerInRange(nextArgument(st), response, "<media-link-group>", 0, 255);
            int whichNameID = checkReservedInteger(nextArgument(st), response, "<which-name-identification>", new Integer[]{0, 1, 2, 5, 6, 7}, true);
            // Packet total and packet index are each bounded 0 to 3, the values two bits can hold.
            int totalPackets = requireIntegerInRange(nextArgument(st), response, "<total-packets>", 0, 3);
            int thisPacket = requireIntegerInRange(nextArgument(st), response, "<packet-index>", 0, 3);
            // The remaining tokens become the text, so the text must come last on the line.
            String arg_text = readRemainder(st);
            try {
                // Length is counted in encoded bytes, not characters: 11 ASCII letters give 11 and
                // pass, while six two-byte characters such as é give 12 and are refused.
                int len = arg_text.getBytes("UTF-8").length;
                if (len > 11) {
                    sendError(response, "Text too long. A maximum of 11 bytes is supported.");
                    return false;
                }
                // This check runs after the text is read, so it applies to whatever readRemainder
                // left in the tokenizer.
                checkNoExtraTokens(st, response);
                Enumeration elements = apps.events.elements();
                while (elements.hasMoreElements()) {
                    ManagedObject obj = (ManagedObject) elements.nextElement();
                    if (obj instanceof CBusMediaTransportApplication) {
                        CBusMediaTransportApplication mra = (CBusMediaTransportApplication) obj;
                        try {
                            mra.setSelectionName(argMediaLinkGroup, whichNameID, totalPackets, thisPacket, arg_text, response.createResultInfo());
                            sendOk(response);
                        } catch (MethodParameterException e) {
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
                return false;
            } catch (UnsupportedEncodingException e) {
                // getBytes with a charset name declares this checked exception, although Java
                // requires every platform to support UTF-8.
                sendError(response, "Unable to determine UTF-8 encoding to check text length.");
                return false;
            }
        } catch (ArgException e) {
            return false;
        }
    }
}
