/*
 * Parses an application address and a tamper-mode word, and passes the word unchanged to setTamper
 * on each resolved Security application. The words raise and drop are not checked here. Whether
 * any other word is refused depends on setTamper, and a MethodParameterException from it becomes a
 * 405 reply. Parsing and the trailing-token check all come before the loop, so no device is
 * touched when the command line is malformed.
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
 * This class provides the TAMPER command for the SECURITY application.
 */
class SecurityTamperCommand extends Command {
  public SecurityTamperCommand() {
    accessChecker = new AccessLevel(3);

    name = "Raise or drop tamper status for the security device";
    setHelp(new String[]{
        "syntax: SECURITY TAMPER <application> <tamper-mode>",
        "Send an arm system request to the security device",
        "<application> must resolve to a valid Security application address.",
        "<tamper-mode> is the mode to set tamper to. Valid values are:",
        "\"raise\" and \"drop\"",
    });
  }

  @Override
  protected final boolean execute(AccessContext ctx, StringTokenizer st,
                                  Response res) {
    try {
      String appstr = nextArgument(st);
      EntityList list = resolveObjects(appstr, res, "<application>", ctx);
      String mode = requireString(nextArgument(st), res, "<tamper-mode>");
      checkNoExtraTokens(st, res);
      for (Enumeration events = list.events.elements();
           events.hasMoreElements(); ) {
        ManagedObject oe;
        CBusSecurityApplication app = null;
        oe = (ManagedObject) events.nextElement();
        // Each resolved object is handled on its own. A security application replies OK, or on
        // failure 405 for parameter or number-format faults and 408 for other MethodExceptions,
        // with the message after appstr. Any other object replies 402.
        if (oe instanceof CBusSecurityApplication) {
          app = (CBusSecurityApplication) oe;
          try {
            app.setTamper(mode, res.createResultInfo());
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
      // Both the normal path and the ArgException path return false.
      return false;
    } catch (ArgException e) {
      return false;
    }
  }
}
