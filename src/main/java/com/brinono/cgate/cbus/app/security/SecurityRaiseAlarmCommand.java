/*
 * Parses just an application address and asks each resolved Security application to raise an
 * alarm; the command takes no further arguments. checkNoExtraTokens runs before the loop, so a
 * command with any trailing token is rejected before any alarm is raised. Each resolved object is
 * handled on its own: security applications get raiseAlarm and an OK reply, and anything else gets
 * a 402 reply. A failing call does not stop the remaining objects.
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
 * This class provides the RAISE ALARM command for the SECURITY application.
 */
class SecurityRaiseAlarmCommand extends Command {
  public SecurityRaiseAlarmCommand() {
    accessChecker = new AccessLevel(3);

    name = "Raise an alarm for the security device";
    setHelp(new String[]{
        "syntax: SECURITY RAISE_ALARM <application>",
        "Raises an alarm for the security device",
        "<application> must resolve to a valid Security application address.",
    });
  }

  @Override
  protected final boolean execute(AccessContext ctx, StringTokenizer st,
                                  Response res) {
    try {
      String appstr = nextArgument(st);
      EntityList list = resolveObjects(appstr, res, "<application>", ctx);
      checkNoExtraTokens(st, res);
      for (Enumeration events = list.events.elements();
           events.hasMoreElements(); ) {
        ManagedObject oe;
        CBusSecurityApplication app = null;
        oe = (ManagedObject) events.nextElement();
        if (oe instanceof CBusSecurityApplication) {
          app = (CBusSecurityApplication) oe;
          try {
            // Failures come back as exceptions and are mapped below: 405 for parameter or
            // number-format faults, 408 for any other MethodException. Each reply carries the
            // exception message in parentheses after appstr.
            app.raiseAlarm(res.createResultInfo());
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
