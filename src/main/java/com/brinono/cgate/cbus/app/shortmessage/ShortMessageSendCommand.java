/*
 * Handles the send sub-command: parses the message fields, checks them against the widths of the
 * short message frame, then calls sendShortMessage on each resolved short message application. Any
 * parse or validation failure returns before an application is called, and per-application
 * failures become pending replies.
 */
package com.brinono.cgate.cbus.app.shortmessage;

import com.brinono.cgate.cmd.Command;
import com.brinono.cgate.cmd.Response;
import com.brinono.cgate.sys.AccessContext;
import com.brinono.cgate.sys.expose.MethodException;
import com.brinono.cgate.sys.expose.MethodParameterException;

import java.io.UnsupportedEncodingException;
import java.util.Enumeration;
import java.util.StringTokenizer;

import unnamed.ManagedObject;
import unnamed.AccessLevel;
import unnamed.EntityList;

/**
 * Command sub-handler for the <code>ShortMessage</code> <code>send</code> sub-command.
 */
class ShortMessageSendCommand extends Command {

    public ShortMessageSendCommand() {
        super();

        accessChecker = new AccessLevel(3);
        name = "Send a short message";
    }

    @Override
    protected final boolean execute(AccessContext context, StringTokenizer args, Response response) {
        String application;
        EntityList applications;
        int total;  // Total number of messages
        int sequence;   // Sequence number of this message
        int infoType;   // Information type code
        int number; // Number
        int symbol; // Symbols
        String text;

        // The ranges mirror the packing in CBusShortMessageSendCommand: total and sequence share
        // one byte as 3-bit fields, so total 2 and sequence 1 become 0x11, and info-type fills six
        // bits.
        try {
            // application name
            application = nextArgument(args);

            // application object
            applications = resolveObjects(application, response, "<application>", context);

            // total messages
            total = requireIntegerInRange(nextArgument(args), response, "<total>", 0, 7);

            // message sequence
            sequence = requireIntegerInRange(nextArgument(args), response, "<sequence>", 0, 7);

            // service class
            infoType = requireIntegerInRange(nextArgument(args), response, "<info-type>", 0, 63);

            // number (optional)
            String numberStr;
            // A literal "-" gives -1, which buildMessage treats as no number and so omits both the
            // flag bit and the two number bytes; any other value must fit two bytes.
            if (((numberStr = nextArgument(args)) != null) && (numberStr.equals("-"))) {
                number = -1;
            } else {
                number = requireIntegerInRange(numberStr, response, "<number>", 0, 65535);
            }

            // symbols (optional)
            String symbolsStr;
            // Same convention as the number: "-" drops the symbol flag and byte, and any other
            // value must fit one byte.
            if (((symbolsStr = nextArgument(args)) != null) && (symbolsStr.equals("-"))) {
                symbol = -1;
            } else {
                symbol = requireIntegerInRange(symbolsStr, response, "<symbol>", 0, 255);
            }

            // text message
            text = requireToken(args, response, "<text>", true);

            // test for at most 14 bytes in UTF-8
            try {
                byte[] utf8;
                // The limit counts UTF-8 bytes, not characters, so "héllo" is five characters but
                // six bytes. With 14 text bytes, a number and a symbol, the data length is 20, and
                // the header's five-bit field holds 19.
                if ((utf8 = text.getBytes("UTF-8")).length > 14) {
                    sendError(response, "Text too long. A maximum of 14 bytes " + "is supported.");
                    return false;
                }
            } catch (UnsupportedEncodingException e) {
                sendError(response, "Unable to determine UTF-8 encoding to " + "check text length.");
                return false;
            }

            checkNoExtraTokens(args, response);
        } catch (Command.ArgException e) {
            return false;
        }

        /*
         * Process approved applications.
         */

        Enumeration items;

        items = applications.events.elements();
        while (items.hasMoreElements()) {
            ManagedObject app;
            if ((app = (ManagedObject) items.nextElement()) instanceof CBusShortMessageApplication) {
                CBusShortMessageApplication shortMessageApp;
                shortMessageApp = (CBusShortMessageApplication) app;

                try {
                    // A MethodParameterException, raised when the text cannot be converted to hex
                    // UTF-8, maps to 405, while execution failures map to 408.
                    shortMessageApp.sendShortMessage(total, sequence, infoType, number, symbol, text, response.createResultInfo());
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

        // As in the refresh handler, false is returned whether or not anything was sent.
        return false;
    }
}
