/*
 * Implements ENABLE REMOVE. It resolves a single object-id argument to a list of managed objects
 * and asks each one to run its exposed "EnableRemove" method. Each outcome is reported as a
 * pending reply carrying the object's display name. Arguments are checked in full before any
 * object is touched, so a bad or extra argument stops the command before any method runs. The
 * constructor requires access level 3.
 */
package com.brinono.cgate.cbus.app.enablecontrol;

import com.brinono.cgate.cmd.Command;
import com.brinono.cgate.cmd.Command.ArgException;
import com.brinono.cgate.cmd.Response;
import com.brinono.cgate.sys.AccessContext;
import com.brinono.cgate.sys.expose.MethodException;
import com.brinono.cgate.sys.expose.MethodNotFoundException;
import com.brinono.cgate.sys.expose.MethodParameterException;
import com.brinono.cgate.sys.expose.MethodSecurityException;

import java.util.Enumeration;
import java.util.StringTokenizer;

import unnamed.AccessLevel;
import unnamed.EntityList;
import unnamed.ManagedObject;
import unnamed.MethodResult;
import unnamed.ResponseListener;

class EnableRemoveCommand extends Command {
	public EnableRemoveCommand() {
		accessChecker = new AccessLevel(3);
		name = "Remove any reference to this network variable";
		setHelp(
				new String[] { 
						"syntax: ENABLE REMOVE <object-id>",
						"Remove this enable network variable, " +
						"and purge and on-disk saved value.",
						"<object-id> must resolve to a CBus Enable Network Variable."
				});
	}

	@Override
	protected final boolean execute(AccessContext ctx,
			StringTokenizer args, Response resp) {
		EntityList entities;
        // lookupObjects reads the one object id, and checkNoExtraTokens rejects anything after it.
        // Both helpers get resp, and on ArgException the command simply returns.
        try {
			entities = lookupObjects(nextArgument(args), resp,
					"<object-id>", ctx, false, null);
			checkNoExtraTokens(args, resp);
        } catch (ArgException e) { return false; }

		for (
				Enumeration result = entities.events.elements(); 
				result.hasMoreElements(); ) {
        	ManagedObject cur = (ManagedObject)result.nextElement();
            MethodResult rslt;
        	try {
       			// The tokenizer itself is passed as the method's arguments after the checks above
       			// have read from it, so no value string is built here.
       			if ((rslt = cur.invokeMethod("EnableRemove", 
        				ctx, 
        				args, 
        				new ResponseListener(resp))).success) {
       				resp.setPendingReply(200, cur.signature.getDisplayName());
        		} else
       				resp.setPendingReply(408, cur.signature.getDisplayName());
        	} catch (MethodSecurityException mse) {
       			resp.setPendingReply(420, cur.signature.getDisplayName()+" ("+mse.getMessage()+")");
        	} catch (MethodNotFoundException mnfe) {
        		resp.setPendingReply(402, cur.signature.getDisplayName()+" ("+mnfe.getMessage()+")");
        	} catch (MethodParameterException mpe) {
        		resp.setPendingReply(405, cur.signature.getDisplayName()+" ("+mpe.getMessage()+")");
        	} catch (MethodException me) {
        		resp.setPendingReply(408, cur.signature.getDisplayName()+" ("+me.getMessage()+")");
        	}
        }
		// Returns false on every path, whether or not any object succeeded. The per-object pending
		// replies are the only record of the outcome.
		return false;
    }
}
