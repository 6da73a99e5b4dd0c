/*
 * Resolves the address argument to objects and calls sendStop with the media link group on each
 * CBusMediaTransportApplication found, followed by sendOk. Parsing of the address, the group and
 * the end-of-line check finishes before the first send, so a rejected argument means no object is
 * contacted. execute returns false on every path.
 */
package com.brinono.cgate.cbus.app.mediatransport;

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

class MediaTransportStopCommand extends Command {

    public MediaTransportStopCommand() {
        super();
        this.accessChecker = new AccessLevel(3);
        this.name = "The output unit on the Media Link Group is to stop playing the Active Track";
    }

    @Override
    protected final boolean execute(AccessContext context, StringTokenizer tokenizer, Response response) {
        int group;
        EntityList entities;
        String address;
        try {
            address = this.nextArgument(tokenizer);
            entities = this.resolveObjects(address, response, "<application>", context);
            // The group must lie in 0 to 255. For example, 12 passes, while 300 throws
            // ArgException and ends the command.
            group = this.requireIntegerInRange(this.nextArgument(tokenizer), response, "<media-link-group>", 0, 255);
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
                    application.sendStop(group, response.createResultInfo());
                    this.sendOk(response);
                } catch (MethodParameterException e) {
                    response.setPendingReply(405, address + " (" + e.getMessage() + ")");
                } catch (MethodException e) {
                    response.setPendingReply(408, address + " (" + e.getMessage() + ")");
                } catch (NumberFormatException e) {
                    response.setPendingReply(405, address + " (" + e.getMessage() + ")");
                }
            } else {
                // A non-matching object records 402 with the address but does not end the loop, so
                // matching objects after it in the list are still stopped.
                response.setPendingReply(402, address);
            }
        }

        return false;
    }
}
