/*
 * Sends one packet of a track name. It reads an application address, a media link group, a name
 * identification, a total packet count, a packet index and then text, and checks the size of the
 * text. It then calls sendTrackName on every resolved CBusMediaTransportApplication, adding an ok
 * after each. The packet count and the packet index are each checked only against 0 to 3. execute
 * returns false on every path.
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

import unnamed.ManagedObject;
import unnamed.AccessLevel;
import unnamed.EntityList;

class MediaTransportTrackNameCommand extends Command {

    public MediaTransportTrackNameCommand() {
        super();
        this.accessChecker = new AccessLevel(3);
        this.name = "The name, in characters, of the track being played (or to be played) by the output device in <Media Link Group>";
    }

    @Override
    protected final boolean execute(AccessContext context, StringTokenizer tokenizer, Response response) {
        int group;
        int nameId;
        int totalPackets;
        int packetIndex;
        EntityList entities;
        String address;
        String text;
        try {
            address = this.nextArgument(tokenizer);
            entities = this.resolveObjects(address, response, "<application>", context);
            group = this.requireIntegerInRange(this.nextArgument(tokenizer), response, "<media-link-group>", 0, 255);
            // Only 0, 1, 2, 5, 6 and 7 appear in the list passed to checkReservedInteger, so 3 and
            // 4 are absent from it.
            nameId = this.checkReservedInteger(this.nextArgument(tokenizer), response, "<which-name-identification>", new Integer[] {0, 1, 2, 5, 6, 7}, true);
            totalPackets = this.requireIntegerInRange(this.nextArgument(tokenizer), response, "<total-packets>", 0, 3);
            packetIndex = this.requireIntegerInRange(this.nextArgument(tokenizer), response, "<packet-index>", 0, 3);
            // The text is taken with readRemainder after the five earlier arguments, so it must
            // follow them on the line.
            text = this.readRemainder(tokenizer);

            try {
                // The limit counts UTF-8 bytes, not characters. "Hello World" is 11 bytes and
                // passes, and "Hello World!" is 12 and fails. Seven é characters are only seven
                // characters but take 14 bytes, so they fail too.
                if (text.getBytes("UTF-8").length > 11) {
                    this.sendError(response, "Text too long. A maximum of 11 bytes is supported.");
                    return false;
                }
            } catch (UnsupportedEncodingException e) {
                // This branch is reached only if UTF-8 is unavailable, which Java requires every
                // platform to provide. getBytes(String) still declares the checked exception, so
                // it must be caught here.
                this.sendError(response, "Unable to determine UTF-8 encoding to check text length.");
                return false;
            }

            this.checkNoExtraTokens(tokenizer, response);
        } catch (Command.ArgException e) {
            return false;
        }

        EntityList targets = entities;
        Enumeration elements = entities.events.elements();

        while(elements.hasMoreElements()) {
            ManagedObject object;
            if ((object = (ManagedObject)elements.nextElement()) instanceof CBusMediaTransportApplication) {
                CBusMediaTransportApplication application = (CBusMediaTransportApplication)object;

                try {
                    application.sendTrackName(group, nameId, totalPackets, packetIndex, text, response.createResultInfo());
                    this.sendOk(response);
                } catch (MethodParameterException e) {
                    response.setPendingReply(405, address + " (" + e.getMessage() + ")");
                } catch (MethodException e) {
                    response.setPendingReply(408, address + " (" + e.getMessage() + ")");
                } catch (NumberFormatException e) {
                    response.setPendingReply(405, address + " (" + e.getMessage() + ")");
                }
            } else {
                response.setPendingReply(402, address);
            }
        }

        return false;
    }
}
