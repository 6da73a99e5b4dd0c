/*
 * Reads an application address and a media link group, resolves the address, and calls
 * sendStatusRequest with the group on every CBusMediaTransportApplication among the results,
 * reporting an ok after each call. No operation value is read, so the address plus one group
 * number is a complete line, and any further token is rejected by checkNoExtraTokens. execute
 * returns false on every path.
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

class MediaTransportStatusRequestCommand extends Command {

    public MediaTransportStatusRequestCommand() {
        super();
        this.accessChecker = new AccessLevel(3);
        this.name = "The unit issuing this command is requesting the current status of the output unit in <Media Link Group>";
    }

    @Override
    protected final boolean execute(AccessContext context, StringTokenizer tokenizer, Response response) {
        int group;
        EntityList entities;
        String address;
        try {
            address = this.nextArgument(tokenizer);
            entities = this.resolveObjects(address, response, "<application>", context);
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
                    application.sendStatusRequest(group, response.createResultInfo());
                    this.sendOk(response);
                } catch (MethodParameterException e) {
                    // MethodParameterException and NumberFormatException both give 405, with the
                    // exception message after the address. Other MethodException cases give 408.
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
