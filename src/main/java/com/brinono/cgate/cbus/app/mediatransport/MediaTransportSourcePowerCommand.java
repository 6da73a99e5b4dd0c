/*
 * Reads an application address, a media link group and an operation, resolves the address to
 * objects, and calls sendSourcePower on each one that is a CBusMediaTransportApplication. Group
 * and operation share the range 0 to 255, so values such as 0, 1 or 255 pass, while -1 or 256 stop
 * parsing. execute returns false on every path, whether parsing fails or sends are made.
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

class MediaTransportSourcePowerCommand extends Command {

    public MediaTransportSourcePowerCommand() {
        super();
        this.accessChecker = new AccessLevel(3);
        this.name = "The output unit in <Media Link Group> has its power on/off state set";
    }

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
            operation = this.requireIntegerInRange(this.nextArgument(tokenizer), response, "<operation>", 0, 255);
            this.checkNoExtraTokens(tokenizer, response);
        } catch (Command.ArgException e) {
            return false;
        }

        EntityList targets = entities;
        Enumeration elements = entities.events.elements();

        // Each resolved object is handled on its own. A send gets its own sendOk, and a failure on
        // one object records a pending reply without stopping the loop, so later objects are still
        // sent to. An empty list sends nothing and records nothing here.
        while(elements.hasMoreElements()) {
            ManagedObject object;
            if ((object = (ManagedObject)elements.nextElement()) instanceof CBusMediaTransportApplication) {
                CBusMediaTransportApplication application = (CBusMediaTransportApplication)object;

                try {
                    application.sendSourcePower(group, operation, response.createResultInfo());
                    this.sendOk(response);
                } catch (MethodParameterException e) {
                    response.setPendingReply(405, address + " (" + e.getMessage() + ")");
                } catch (MethodException e) {
                    response.setPendingReply(408, address + " (" + e.getMessage() + ")");
                } catch (NumberFormatException e) {
                    response.setPendingReply(405, address + " (" + e.getMessage() + ")");
                }
            } else {
                // Objects of other types get no send, and the reply carries only the address
                // string, not the particular object.
                response.setPendingReply(402, address);
            }
        }

        return false;
    }
}
