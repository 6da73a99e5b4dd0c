/*
 * Implements the TRIGGER EVENT command. It parses an object id, an action selector and an optional
 * force word from the tokenizer, then invokes the TriggerEvent method on every object the id
 * resolves to. The result of each call, whether a success flag or one of the caught method
 * exceptions, becomes a pending reply that names the object. All parsing finishes before any
 * object is touched, so a malformed line invokes nothing.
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

class TriggerEventCommand extends Command 
{
  public TriggerEventCommand()
  {
    // Access level 3 gates this command through the inherited accessChecker field.
    accessChecker = new AccessLevel(3);

    name = "Send a trigger event command to the network";
    setHelp(new String[]{
    "syntax: TRIGGER EVENT <object-id> <action-selector> [FORCE]",
    "Sends an on message to the object.",
    "<object-id> must resolve to a CBus Trigger Group.",
    "<action-selector> is a value from 0 through 255, or a level tag",
    "FORCE issues the message regardless of network state."});
  }

  @Override
  protected final boolean execute(AccessContext context,
  StringTokenizer tokenizer,
  Response response)
  {
    EntityList entityList = null;
    String action = null;
    boolean force = false;

    try
    {
      // Arguments are read in a fixed order: object id, then selector, then option. Any helper
      // that throws ArgException jumps to the early return below.
      entityList =
      lookupObjects(nextArgument(tokenizer),
      response,
      "<object-id>",
      context,
      true,
      null);

      action =
      requireString(nextArgument(tokenizer),
      response,
      "<action-selector>");

      force =
      matchOption(nextArgument(tokenizer),
      response,
      "[force]",
      "force", true);

      // The check for trailing tokens sits inside the try, so a failure here takes the same early
      // return as a bad argument.
      checkNoExtraTokens(tokenizer, response);
    }
    catch(ArgException ae)
    {
      return false;
    }

    for(Enumeration e = entityList.events.elements(); e.hasMoreElements();)
    {
      ManagedObject triggerGroup = (ManagedObject)e.nextElement();

      // Builds the method's argument string from the selector plus an optional flag. For selector
      // 128 with FORCE it is "128 force", and without FORCE it is just "128".
      String invokeArgs = "" + action;
      if(force)
      {
        invokeArgs += " force";
      }

      try
      {
        MethodResult methodResult =
        triggerGroup.invokeMethod("TriggerEvent",
        context,
        invokeArgs,
        new ResponseListener(response));

        // A false success flag gives 408 with the display name alone. A MethodException below also
        // gives 408, but adds its message.
        if(methodResult.success)
        {
          response.setPendingReply(200, triggerGroup.signature.getDisplayName());
        }
        else
        {
          response.setPendingReply(408, triggerGroup.signature.getDisplayName());
        }
      }
      catch(MethodSecurityException mse)
      {
        // The specific method exceptions are caught ahead of the general MethodException. Each
        // maps to its own code, with the exception message in parentheses after the name.
        response.setPendingReply(420, triggerGroup.signature.getDisplayName() + " (" + mse.getMessage() + ")");
      }
      catch(MethodNotFoundException mnfe)
      {
        response.setPendingReply(402, triggerGroup.signature.getDisplayName() + " (" + mnfe.getMessage() + ")");
      }
      catch(MethodParameterException mpe)
      {
        response.setPendingReply(405, triggerGroup.signature.getDisplayName() + " (" + mpe.getMessage() + ")");
      }
      catch(MethodException me)
      {
        response.setPendingReply(408, triggerGroup.signature.getDisplayName() + " (" + me.getMessage() + ")");
      }
    }

    // Returns false on every path, both after an argument error and after the loop.
    return false;
  }
}
