/*
 * Parses an application address and an optional message, then sends that message to the display of
 * each resolved Security application. A missing message token is not an error: it becomes the
 * empty string, so displayMessage is still called. The length limit and the \xHH escapes in the
 * help text are not checked here; msg is passed on as typed.
 */
package com.brinono.cgate.cbus.app.security;

import com.brinono.cgate.cmd.Command;
import com.brinono.cgate.cmd.Command.ArgException;
import com.brinono.cgate.cmd.Response;
import com.brinono.cgate.sys.AccessContext;
import com.brinono.cgate.sys.expose.MethodException;
import com.brinono.cgate.sys.expose.MethodParameterException;

import java.util.Enumeration;
import java.util.StringTokenizer;

import unnamed.AccessLevel;
import unnamed.EntityList;
import unnamed.ManagedObject;

/**
 * This class provides the DISPLAY MESSAGE command for the SECURITY application.
 */
class SecurityDisplayMessageCommand extends Command {
  public SecurityDisplayMessageCommand() {
    accessChecker = new AccessLevel(3);

    name = "Send a message to display security device";
    setHelp(new String[]{
        "syntax: SECURITY DISPLAY_MESSAGE <application> <message>",
        "Send a message to display security device",
        "<application> must resolve to a valid Security application address.",
        "<message> is a valid ASCII message up to 18 characters long",
        "  (use \\xHH for hex values)",
    });
  }

  @Override
  protected final boolean execute(AccessContext ctx, StringTokenizer st,
                                  Response res) {
    try {
      String appstr = nextArgument(st);
      EntityList list = resolveObjects(appstr, res, "<application>", ctx);
      String msg = null;
      // The token check comes first so that an absent message becomes empty text instead of being
      // handed to requireString.
      if (!st.hasMoreTokens()) {
        msg = "";
      } else {
        msg = requireString(nextArgument(st), res, "<message>");
      }
      checkNoExtraTokens(st, res);
      for (Enumeration events = list.events.elements();
           events.hasMoreElements(); ) {
        ManagedObject oe;
        CBusSecurityApplication app = null;

        oe = (ManagedObject) events.nextElement();
        // Each resolved object is handled on its own. A security application gets displayMessage
        // and then an OK reply. Parameter and number-format failures reply 405 and other
        // MethodExceptions reply 408, each with the exception message in parentheses after appstr.
        // Any other kind of object replies 402.
        if (oe instanceof CBusSecurityApplication) {
          app = (CBusSecurityApplication) oe;
          try {
            app.displayMessage(msg, res.createResultInfo());
            sendOk(res);
          } catch (MethodParameterException e) {
            res.setPendingReply(405, appstr + " (" + e.getMessage() + ")");
          } catch (MethodException e) {
            res.setPendingReply(408, appstr + " (" + e.getMessage() + ")");
          } catch (NumberFormatException e) {
            res.setPendingReply(405, appstr + " (" + e.getMessage() + ")");
          }
        } else {
          res.setPendingReply(402, appstr);
        }
      }
    } catch (ArgException e) {
      return false;
    }
    return false;
  }
}
