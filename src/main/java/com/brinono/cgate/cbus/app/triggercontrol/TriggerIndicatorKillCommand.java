/*
 * Implements TRIGGER INDICATORKILL. It resolves one group argument, confirms nothing follows it,
 * then invokes TriggerIndicatorKill on every object in the resolved list. Each call's outcome,
 * either the success flag or a caught method exception, is recorded as a pending reply carrying a
 * status code and the object's display name. A parsing failure ends the command before any group
 * is invoked.
 */
package com.brinono.cgate.cbus.app.triggercontrol;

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

class TriggerIndicatorKillCommand extends Command 
{
  private static boolean alwaysAllowed() {return true;}

  public TriggerIndicatorKillCommand()
  {
    // Access level 3 is required through the inherited accessChecker.
    accessChecker = new AccessLevel(3);
    name = "Send a trigger indicator-kill command to the network";
    setHelp(new String[]{
    "syntax: TRIGGER INDICATORKILL <group>",
    "Sends an Indicator Kill message to the Trigger Control group.",
    "<group> must resolve to a CBus Trigger Control Application group."});
  }

  @Override
  protected final boolean execute(AccessContext context,
                                  StringTokenizer tokenizer,
                                  Response response)
  {
    EntityList groups = null;

    try
    {
      // This lookup passes "auto" as its last argument, where the Max and Min commands pass null.
      groups =
        lookupObjects(nextArgument(tokenizer),
                      response,
                      "<group>",
                      context,
                      true,
                      "auto");

      checkNoExtraTokens(tokenizer, response);
    }
    catch(ArgException ae)
    {
      return false;
    }

    // Exceptions are caught inside the loop, so a failure on one object does not stop the later
    // ones from being invoked.
    for(Enumeration e = groups.events.elements(); e.hasMoreElements();)
    {
      ManagedObject group = (ManagedObject)e.nextElement();

      try
      {
        // The tokenizer already advanced past the group token is handed on as the method's
        // arguments.
        MethodResult methodResult =
          group.invokeMethod("TriggerIndicatorKill",
                             context,
                             tokenizer,
                             new ResponseListener(response));

        // Success gives 200 and a false flag gives 408, each followed by only the display name.
        if(methodResult.success)
        {
          response.setPendingReply(200, group.signature.getDisplayName());
        }
        else
        {
          response.setPendingReply(408, group.signature.getDisplayName());
        }
      }
      catch(MethodSecurityException mse)
      {
        // Security, not-found and parameter failures map to 420, 402 and 405, and any other
        // MethodException maps to 408. Each reply appends the exception message in parentheses.
        response.setPendingReply(420, group.signature.getDisplayName() + " (" + mse.getMessage() + ")");
      }
      catch(MethodNotFoundException mnfe)
      {
        response.setPendingReply(402, group.signature.getDisplayName() + " (" + mnfe.getMessage() + ")");
      }
      catch(MethodParameterException mpe)
      {
        response.setPendingReply(405, group.signature.getDisplayName() + " (" + mpe.getMessage() + ")");
      }
      catch(MethodException me)
      {
        response.setPendingReply(408, group.signature.getDisplayName() + " (" + me.getMessage() + ")");
      }
    }

    // Returns false on every path, whether parsing failed or the loop ran.
    return false;
  }
}
