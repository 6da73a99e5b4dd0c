/*
 * Implements TRIGGER MIN. It resolves a single group argument, rejects extra tokens, and then
 * calls TriggerMin on each resolved object. Every call leaves a pending reply made of a status
 * code and the object's display name, plus the message when an exception was caught. No object is
 * invoked unless parsing completes.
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

class TriggerMinCommand extends Command 
{
  public TriggerMinCommand()
  {
    // Access level 3 gates this command through the inherited checker.
    accessChecker = new AccessLevel(3);

    name = "Send a trigger min command to the network";
    setHelp(new String[]{
      "syntax: TRIGGER MIN <group>",
      "Sends a TRIGGER MIN  message to the object.",
      "<group> must resolve to a CBus Trigger Group."});
  }

  @Override
  protected final boolean execute(AccessContext context,
                                  StringTokenizer tokenizer,
                                  Response response)
  {
    EntityList groups = null;

    try
    {
      // If resolving the group or the trailing-token check throws ArgException, the command
      // returns before the loop.
      groups =
        lookupObjects(nextArgument(tokenizer),
                      response,
                      "<group>",
                      context,
                      true,
                      null);

      checkNoExtraTokens(tokenizer, response);
    }
    catch(ArgException ae)
    {
      return false;
    }

    // Each object is tried independently, because its exceptions are handled within the loop body.
    for(Enumeration e = groups.events.elements(); e.hasMoreElements();)
    {
      ManagedObject group = (ManagedObject)e.nextElement();

      try
      {
        // The same tokenizer used for parsing is passed on, now positioned after the group token.
        MethodResult methodResult =
          group.invokeMethod("TriggerMin",
                             context,
                             tokenizer,
                             new ResponseListener(response));

        // The success flag chooses between 200 and 408.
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
        // The specific exceptions precede the general MethodException catch. Codes are 420, 402,
        // 405, then 408, each with the message appended.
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

    // Returns false after both the argument-error path and the loop.
    return false;
  }
}
