/*
 * Parses an application address, a media link group and an operation, then calls sendShuffle on
 * every resolved object that is a CBusMediaTransportApplication. Arguments are read in a fixed
 * order, so the tokens must come as address, group and operation, with nothing after them. Each
 * successful send adds an ok through sendOk. A failure, or an object of another type, leaves a
 * pending reply that names the address. execute returns false on every path.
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

class MediaTransportShuffleCommand extends Command {

    public MediaTransportShuffleCommand() {
        super();
        this.accessChecker = new AccessLevel(3);
        this.name = "Set the SHUFFLE modifier of the Media Link Group either ON or OFF";
    }

    /**
     * All argument parsing finishes before any send, so a bad group such as 256, or an extra
     * token, ends the command before a shuffle reaches any object.
     */
    @Override
    protected final boolean execute(AccessContext context, StringTokenizer tokenizer, Response response) {
        int group;
        int operation;
        EntityList entities;
        String address;
        try {
            address = this.nextArgument(tokenizer);
            entities = this.resolveObjects(address, response, "<application>", context);
            group = this.requireIntegerInRange(this.nextArgument(tokenizer), response, "<media-link-group>", 0, 255);
            // The operation goes through checkReservedInteger with the list {0, 255} and a true
            // flag, not through the 0 to 255 range check that the group uses.
            operation = this.checkReservedInteger(this.nextArgument(tokenizer), response, "<operation>", new Integer[] {0, 255}, true);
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
                    application.sendShuffle(group, operation, response.createResultInfo());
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
