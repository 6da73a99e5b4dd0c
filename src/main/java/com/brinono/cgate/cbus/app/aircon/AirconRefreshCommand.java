/*
 * Handles AIRCON REFRESH. It reads an application address and a ward, resolves the address to
 * objects, and asks each one that is an air-conditioning application to send a refresh for that
 * ward, recording a reply per object.
 */
package com.brinono.cgate.cbus.app.aircon;

import com.brinono.cgate.cmd.Command;
import com.brinono.cgate.cmd.Response;
import com.brinono.cgate.sys.AccessContext;
import com.brinono.cgate.sys.expose.MethodException;
import com.brinono.cgate.sys.expose.MethodParameterException;

import java.util.Enumeration;
import java.util.StringTokenizer;

import unnamed.AccessLevel;
import unnamed.EntityList;
import unnamed.ManagedObject;

class AirconRefreshCommand extends Command {
    public AirconRefreshCommand() {
        accessChecker = new AccessLevel(3);
        name = "Send a refresh request to the air-conditioning ward";
        String[] help = new String[4];
        help[0] = "syntax: AIRCON REFRESH <app-id> <ward-id>";
        help[1] = "Send a refresh request to the air-conditioning ward";
        help[2] = "<application> must resolve to a valid Air-Conditioning application address.";
        help[3] = "<ward> must resolve to a valid Air-Conditioning ward address.";
        setHelp(help);
    }

    /**
     * Returns false on every path, with results carried only by the response; an ArgException from
     * any argument step ends the command before any application is called.
     */
    @Override
    protected final boolean execute(AccessContext context, StringTokenizer tokenizer, Response response) {
        String appAddress; EntityList applications; String ward;
        try {
            appAddress = nextArgument(tokenizer);
            applications = this.resolveObjects(appAddress, response, "<application>", context);
            // The ward stays a string here and is parsed per application, so a non-numeric ward
            // such as "abc" becomes a 405 reply for each application instead of an argument error.
            ward = requireString(nextArgument(tokenizer), response, "<ward>");
            checkNoExtraTokens(tokenizer, response);
        }
        catch (Command.ArgException e) {
            return false;
        }
        // Each resolved object is handled on its own; one that is not an air-conditioning
        // application gets a 402 reply with the address.
        Enumeration enumeration = applications.events.elements(); ManagedObject managedObject;
        while (enumeration.hasMoreElements()) {
            managedObject = (ManagedObject)enumeration.nextElement();
            if (managedObject instanceof CBusAirConditioningApplication) {
                CBusAirConditioningApplication application = (CBusAirConditioningApplication)managedObject;
                try {
                    // Send a refresh request to the air-conditioning ward
                    application.refresh(Integer.parseInt(ward), response.createResultInfo());
                    sendOk(response);
                } catch (MethodParameterException e) {
                    // 405 marks a rejected parameter and 408 any other method failure; both append
                    // the exception message to the address in brackets.
                    response.setPendingReply(405, appAddress + " (" + e.getMessage() + ")");
                } catch (MethodException e) {
                    response.setPendingReply(408, appAddress + " (" + e.getMessage() + ")");
                } catch (NumberFormatException e) {
                    response.setPendingReply(405, appAddress + " (" + e.getMessage() + ")");
                }
            }
            else {
                response.setPendingReply(402, appAddress);
            }
        }

        return false;
    }
}
