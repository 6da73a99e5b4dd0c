/*
 * Implements ENABLE SET. It parses an object id, a value and an optional FORCE word, then calls
 * the exposed "EnableSet" method on every object the id resolves to. Each outcome is recorded as a
 * pending reply with the object's display name. All three arguments and the no-extra-tokens check
 * run before any object is touched. The constructor requires access level 3.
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

class EnableSetCommand extends Command {
	public EnableSetCommand() {
		accessChecker = new AccessLevel(3);
		name = "Set an enable variable to the given value";
		setHelp(
				new String[] { 
						"syntax: ENABLE SET <object-id> <value> [FORCE]",
						"Set the value of the given enable network variable " +
						"to the given value",
						"<object-id> must resolve to a CBus Enable Network Variable.",
						"<value> is a value from 0 through 255, or a level tag",
						"FORCE issues the message regardless of network state."
				});
	}

	@Override
	protected final boolean execute(AccessContext ctx,
			StringTokenizer args, Response resp) {
		EntityList entities;
		String lValue;
		boolean forced;
        try {
			entities = lookupObjects(nextArgument(args), resp,
						"<object-id>", ctx, true, null);
			lValue = requireString(nextArgument(args), resp, "<value>");
			// The third token is matched against the literal option "force". The boolean result
			// only decides whether " force" is appended to the text handed to each object.
			forced = matchOption(nextArgument(args), 
					resp, "[force]", "force", true);
			checkNoExtraTokens(args, resp);
        } catch (ArgException e) { return false; }

		for (
				Enumeration result = entities.events.elements(); 
				result.hasMoreElements(); ) {
        	ManagedObject cur = (ManagedObject)result.nextElement();
            MethodResult rslt;
            // The value is passed on as text and is not range-checked here. For ENABLE SET <id>
            // 128 FORCE each object receives "128 force", and without FORCE it receives "128".
            final String tLparamzz = ""+lValue; 
            String pLparamzz = tLparamzz;
            if ( forced ) pLparamzz+=" force";
        	try {
       			// The parameter string is rebuilt on each pass, so every object gets the same
       			// text.
       			if ((rslt = cur.invokeMethod("EnableSet", 
        				ctx, 
        				pLparamzz, 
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
		// Returns false on every path, including argument errors. Results reach the caller only
		// through the pending replies.
		return false;
    }
}
