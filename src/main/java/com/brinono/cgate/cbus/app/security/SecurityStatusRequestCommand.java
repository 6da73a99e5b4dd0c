/*
 * Parses an application address and a status number, then sends that status request to each
 * resolved Security application. The help text lists 1 and 2 as valid, but nothing here enforces
 * that. Any integer from requireIntegerArg goes to requestStatus, and only an exception thrown
 * there turns into a 405 or 408 reply. All parsing and the trailing-token check happen before the
 * loop, so a malformed command sends nothing.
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
 * This class provides the STATUS REQUEST command for the SECURITY application.
 */
class SecurityStatusRequestCommand extends Command {
  public SecurityStatusRequestCommand() {
    accessChecker = new AccessLevel(3);

    name = "Send a status request to the security device";
    setHelp(new String[]{
        "syntax: SECURITY STATUS_REQUEST <application> <status-number>",
        "Send a status request to the security device",
        "<application> must resolve to a valid Security application address.",
        "<status-number> is the status to request. Valid values are 1 and 2",
    });
  }

  @Override
  protected final boolean execute(AccessContext ctx, StringTokenizer st,
                                  Response res) {
    try {
      String appstr = nextArgument(st);
      EntityList list = resolveObjects(appstr, res, "<application>", ctx);
      // For example, "3" parses to 3 and is still passed on to requestStatus.
      int status = requireIntegerArg(nextArgument(st), res, "<status-number>");
      checkNoExtraTokens(st, res);
      for (Enumeration events = list.events.elements();
           events.hasMoreElements(); ) {
        ManagedObject oe;
        CBusSecurityApplication app = null;

        oe = (ManagedObject) events.nextElement();
        // An object that is not a security application gets a 402 reply with the address text, and
        // the loop moves on. A failing requestStatus likewise affects only its own object's reply.
        if (oe instanceof CBusSecurityApplication) {
          app = (CBusSecurityApplication) oe;
          try {
            app.requestStatus(status, res.createResultInfo());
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
